// Stand-in for org.ksoap2.SoapFault (ksoap2-android, not served by any registry): only the members the app uses.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault read from a reply: its code and its reason text.
 */
public class SoapFault extends IOException {

    public String faultcode;

    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
