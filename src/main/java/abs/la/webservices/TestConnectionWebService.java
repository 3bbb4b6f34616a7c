package abs.la.webservices;

import abs.la.LinenAssistantApp;
import abs.la.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls the SOAP test operation on the address given to it (the settings form's host, port, path
 * and security), or on the stored one (getWSDL_URL) when no host is given. The result is the text
 * the server returns, "OK" when it answers; a SOAP Fault or a transport failure reaches the listener
 * as the exception.
 */
public class TestConnectionWebService extends AbstractProgressableAsyncTask<SoapObject, String> {

    public static final String OPERATION_TEST_CONNECTION = "testConnection";

    private String ipAddress;
    private int portNo;
    private String customPath;
    private boolean secure;

    public TestConnectionWebService(Context sourceActivity) {

        super(OPERATION_TEST_CONNECTION, sourceActivity);
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNo(int portNo) {
        this.portNo = portNo;
    }

    public void setCustomPath(String customPath) {
        this.customPath = customPath;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public SoapObject createRequest() throws Exception {

        return new SoapObject("http://mobile.webservices.example/", wsMethodName);
    }

    @Override
    protected String performTaskInBackground(SoapObject request) throws Exception {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        HttpTransportSE httpTransport = new HttpTransportSE(ipAddress != null
                ? LinenAssistantApp.getWSDL_URL(secure, ipAddress, portNo, customPath) : LinenAssistantApp.getWSDL_URL(), 30000);
        httpTransport.call("http://mobile.webservices.example/" + wsMethodName, envelope);

        if (envelope.bodyIn instanceof SoapFault) {
            throw (SoapFault) envelope.bodyIn;
        }
        return ((SoapObject) envelope.bodyIn).getPropertyAsString("return");
    }
}
