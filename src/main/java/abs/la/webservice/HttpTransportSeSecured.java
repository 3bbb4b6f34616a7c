/*
 * Sends ksoap2 SOAP calls with two extra HTTP headers, AUTH_USERNAME and AUTH_PASSWORD, added to
 * whatever headers the caller passes. Each call overload routes its headers through
 * getHeadersWithAuthentication before handing over to HttpTransportSE. The credentials come from
 * the app-wide holder in LinenAssistantApp. When that holder is empty, they are rebuilt from the
 * last user's stored properties in the database and saved back to it. Because the login task also
 * sets that holder, the most recent login decides which user later calls authenticate as.
 */
package abs.la.webservice;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.db.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSeSecured extends HttpTransportSE {

    private static final String TAG = HttpTransportSeSecured.class.getName();

    /**
     * The timeout goes straight to HttpTransportSE; the tasks in this document pass 600000 and
     * 30000.
     */
    public HttpTransportSeSecured(String url, int timeout) {

        super(url, timeout);
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws HttpResponseException, IOException, XmlPullParserException {

        super.call(soapAction, envelope, getHeadersWithAuthentication(null));
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws HttpResponseException, IOException, XmlPullParserException {

        return super.call(soapAction, envelope, getHeadersWithAuthentication(headers), null);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile) throws HttpResponseException, IOException, XmlPullParserException {

        return super.call(soapAction, envelope, getHeadersWithAuthentication(headers), outputFile);
    }

    /**
     * Adds the authentication headers, loading the last stored credentials when none are set.
     */
    @SuppressWarnings("unchecked")
    private List<HeaderProperty> getHeadersWithAuthentication(List headers) {

        // A caller's list is extended in place; a null list is replaced by a new one so the two
        // headers can still be added.
        if (headers == null) {
            headers = new ArrayList<HeaderProperty>();
        }

        try {
            AuthenticationCredentials authenticationCredentials = LinenAssistantApp.getAuthenticationCredentials();

            if (authenticationCredentials == null) {
                authenticationCredentials = new AuthenticationCredentials();
                
                authenticationCredentials.setUsername(DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue(WebServiceUtil.LAST_USERNAME));
                authenticationCredentials.setPassword(DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue(WebServiceUtil.LAST_PASSWORD));
                
                LinenAssistantApp.setAuthenticationCredentials(authenticationCredentials);
            }

            headers.add(new HeaderProperty("AUTH_USERNAME", authenticationCredentials.getUsername()));
            headers.add(new HeaderProperty("AUTH_PASSWORD", authenticationCredentials.getPassword()));
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        return headers;
    }
}
