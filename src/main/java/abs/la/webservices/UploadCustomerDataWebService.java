package abs.la.webservices;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.CountTransaction;
import abs.la.dao.LAResponse;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.ScanTransaction;
import abs.la.util.Utils;
import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservice.HttpTransportSeSecured;
import abs.la.webservice.WebServiceUtil;
import abs.la.webservices.rest.RetrofitClient;

import android.content.Context;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Uploads one kind of transaction through the SOAP operation it is made for (uploadCountsLA,
 * uploadScansLA, uploadOccLevelsLAv2 or uploadProdSeqChgsLA). The request carries arg1 the device id,
 * arg2 the logged-in web user's id, arg3 the transaction list as JSON (as the REST upload sends it:
 * populated by the transactions' populateRest... methods first) and arg4 confirm-orders. The result
 * is the server's answer; a SOAP Fault becomes an answer with its reason as error code.
 */
public class UploadCustomerDataWebService extends AbstractProgressableAsyncTask<SoapObject, LAResponse> {

    public static final String OPERATION_UPLOAD_COUNTS = "uploadCountsLA";
    public static final String OPERATION_UPLOAD_SCANS = "uploadScansLA";
    public static final String OPERATION_UPLOAD_OCC_LEVELS = "uploadOccLevelsLAv2";
    public static final String OPERATION_UPLOAD_PROD_SEQ_CHANGES = "uploadProdSeqChgsLA";

    private static final String TAG = "UploadCustomerData";

    public UploadCustomerDataWebService(Context sourceActivity, String wsMethodName) {

        super(wsMethodName, sourceActivity);
    }

    /**
     * Takes the list of this operation's kind; the others are null.
     */
    public SoapObject createRequest(List<CountTransaction> countTransactions, List<ScanTransaction> scanTransactions,
                                    List<OccupationLevelTransaction> occLevelTransactions,
                                    List<ProductSeqChangeTransaction> prodSeqChangeTransactions, boolean confirmOrders) throws Exception {

        List<?> transactions = countTransactions != null ? countTransactions
                : scanTransactions != null ? scanTransactions
                : occLevelTransactions != null ? occLevelTransactions : prodSeqChangeTransactions;

        SoapObject request = new SoapObject("http://mobile.webservices.example/", wsMethodName);
        request.addProperty("arg1", WebServiceUtil.getDeviceIdParam(requesterContext));
        request.addProperty("arg2", LinenAssistantApp.getLastLoggedInWebUser().getWebUserId());
        request.addProperty("arg3", RetrofitClient.getGson().toJson(transactions));
        request.addProperty("arg4", confirmOrders);
        return request;
    }

    @Override
    protected LAResponse performTaskInBackground(SoapObject request) throws Exception {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        HttpTransportSeSecured httpTransport = new HttpTransportSeSecured(LinenAssistantApp.getWSDL_URL(),
                600000);
        httpTransport.debug = true;

        LaLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong(), null);
        httpTransport.call("http://mobile.webservices.example/" + wsMethodName, envelope);
        LaLog.d(TAG, "HTTP REQUEST:\n" + httpTransport.requestDump, null);
        LaLog.d(TAG, "HTTP RESPONSE:\n" + httpTransport.responseDump, null);

        if (envelope.bodyIn instanceof SoapFault) {
            return handleSOAPFaultException((SoapFault) envelope.bodyIn);
        }
        return LAResponse.getDTOFromSoap((SoapObject) envelope.bodyIn, wsMethodName, requesterContext, this);
    }
}
