// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android, not served by any registry): only the members the app uses.
package org.ksoap2;

/**
 * A SOAP envelope: the object sent in its body and the object read back from the reply's body.
 */
public class SoapEnvelope {

    public static final int VER12 = 120;

    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    /** The body sent: a SoapObject. */
    public Object bodyOut;

    /** The first element of the reply's body: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    /** Only SOAP 1.2 (VER12) is written and read. */
    public SoapEnvelope(int version) {
    }
}
