// Stand-in for org.ksoap2.transport.HttpResponseException (ksoap2-android, not served by any registry): only the
// members the app uses.
package org.ksoap2.transport;

import java.io.IOException;

/**
 * An HTTP reply whose status is neither a SOAP answer (200) nor a SOAP fault (500).
 */
public class HttpResponseException extends IOException {

    public HttpResponseException(String message) {
        super(message);
    }
}
