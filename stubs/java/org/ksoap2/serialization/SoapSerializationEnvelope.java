// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android, not served by any registry):
// only the members the app uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * An envelope whose body is a SoapObject. Properties are always written without xsi:type.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
