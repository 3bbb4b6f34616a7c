/*
 * Downloads one kind of customer data over SOAP; the operation name given at construction fixes
 * which kind. A caller builds the request with createRequest and passes it as the task parameter.
 * performTaskInBackground then sends it through HttpTransportSeSecured and retries once after any
 * exception. It turns the reply into an LAResponse, either by parsing the body inside one database
 * transaction or through the inherited fault handler. The operation name selects both the
 * request's argument layout and the parsing branch, so every constant has to be handled in
 * createRequest and in parseSOAPResponse.
 */
package abs.la.webservices;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.LAResponse;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;
import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservice.HttpTransportSeSecured;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.EOFException;
import java.net.SocketException;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class DownloadCustomerDataWebService extends AbstractProgressableAsyncTask<SoapObject, LAResponse> {

    private static final String TAG = "DownloadCustomerData";
    /**
     * Each constant is sent as the SOAP method name and is appended to the namespace to form the
     * SOAP action.
     */
    public static final String OPERATION_RETRIEVE_UI = "customerRetrieveUIDataLA";
    public static final String OPERATION_RETRIEVE_PRODUCTS = "customerRetrieveProductsDataLA";
    public static final String OPERATION_RETRIEVE_REPLENISHMENT_SCHEDULE = "customerRetrieveReplSchedDataLA";
    public static final String OPERATION_RETRIEVE_CUSTOMERS = "refreshCustomersDataLA";
    public static final String OPERATION_RETRIEVE_DEPARTMENT = "customerRetrieveDepartmentDataLA";
    public static final String OPERATION_RETRIEVE_PLPD = "customerRetrievePLPDDataLA";
    public static final String OPERATION_RETRIEVE_DELIVERY_DATA = "customerRetrieveDeliveryDataLA";
    private final Context sourceActivity;
    /**
     * Kept because inside the anonymous Callable in parseSOAPResponse, this refers to the
     * Callable, while LAResponse.getDTOFromSoap needs the task.
     */
    private final AbstractProgressableAsyncTask thisTaskInstance;
    /**
     * Written inside the transaction callback, which cannot assign a local variable of the
     * enclosing method, and read back once the transaction returns.
     */
    private LAResponse laResponse;

    public DownloadCustomerDataWebService(Context sourceActivity, String wsMethodName) {

        super(wsMethodName, sourceActivity);
        this.sourceActivity = sourceActivity;

        this.requesterContext = sourceActivity;
        this.thisTaskInstance = this;
    }

    /**
     * Arguments are positional from arg1 on. For example, with webUserId 7 and customerId 42, the
     * UI, products, department, PLPD and delivery operations send deviceId, 7, 42, and the UI one
     * adds arg4. The customers operation sends deviceId, 7, and the replenishment schedule sends
     * deviceId, 42, 7. Any other operation name gets a request with no arguments.
     */
    public SoapObject createRequest(String deviceIdParam, long webUserId, long customerId) throws Exception {

        SoapObject request = new SoapObject("http://mobile.webservices.example/", wsMethodName);

        if (wsMethodName.equals(OPERATION_RETRIEVE_UI)
                || wsMethodName.equals(OPERATION_RETRIEVE_PRODUCTS)
                || wsMethodName.equals(OPERATION_RETRIEVE_DEPARTMENT)
                || wsMethodName.equals(OPERATION_RETRIEVE_PLPD)
                || wsMethodName.equals(OPERATION_RETRIEVE_DELIVERY_DATA)) {

            request.addProperty("arg1", deviceIdParam);
            request.addProperty("arg2", webUserId);
            request.addProperty("arg3", customerId);

            if (wsMethodName.equals(OPERATION_RETRIEVE_UI)) {
                // LinenAssistantApp.getLastCustomer() must return a customer for the UI operation;
                // a null one makes this line throw NullPointerException out of createRequest.
                boolean haveDays = LinenAssistantApp.getLastCustomer().isLastDownloadWithDaysYN();
                request.addProperty("arg4", haveDays);
            }

        }

        if (wsMethodName.equals(OPERATION_RETRIEVE_CUSTOMERS)) {
            request.addProperty("arg1", deviceIdParam);
            request.addProperty("arg2", webUserId);
        }

        // the replenishment schedule takes the two long parameters in swapped order
        if (wsMethodName.equals(OPERATION_RETRIEVE_REPLENISHMENT_SCHEDULE)) {
            request.addProperty("arg1", deviceIdParam);
            request.addProperty("arg2", customerId);
            request.addProperty("arg3", webUserId);
        }

        return request;
    }

    @Override
    protected LAResponse performTaskInBackground(SoapObject request) throws Exception {

        // A SOAP 1.2 envelope; with implicitTypes set, ksoap2 writes the properties without
        // xsi:type attributes.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        // A timeout of 600000 ms, that is ten minutes, for the data downloads.
        HttpTransportSeSecured httpTransport = new HttpTransportSeSecured(LinenAssistantApp.getWSDL_URL(),
                600000);
        // Debug mode makes ksoap2 keep requestDump and responseDump, which are logged after the
        // call.
        httpTransport.debug = true;
        LAResponse response = null;

        LaLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong(), null);
        // All three handlers do the same thing: any exception from the first call leads to exactly
        // one more call with the same envelope, and an exception from that second call leaves
        // performTaskInBackground.
        try {
            httpTransport.call("http://mobile.webservices.example/" + wsMethodName, envelope);
        } catch (EOFException ex) {
            httpTransport.call("http://mobile.webservices.example/" + wsMethodName, envelope); //second try
        } catch (SocketException soEx) {
            httpTransport.call("http://mobile.webservices.example/" + wsMethodName, envelope); //second try
        } catch (Exception ex) {
            httpTransport.call("http://mobile.webservices.example/" + wsMethodName, envelope); //second try
        }
        LaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + Utils.getTsLong(), null);
        LaLog.d(TAG, "HTTP REQUEST:\n" + httpTransport.requestDump, null);
        LaLog.d(TAG, "HTTP RESPONSE:\n" + httpTransport.responseDump, null);

        // A bodyIn that is neither a SoapObject nor a SoapFault, null included, leaves the result
        // null.
        if (envelope.bodyIn instanceof SoapObject) {
            SoapObject bodyIn = (SoapObject) envelope.bodyIn;
            LaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong(), null);
            response = parseSOAPResponse(bodyIn);
            LaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong(), null);
        } else if (envelope.bodyIn instanceof SoapFault) {
            response = handleSOAPFaultException((SoapFault) envelope.bodyIn);
        }

        return response;
    }

    /**
     * Parses the response inside a single database transaction; storing is left to the caller.
     *
     * @throws Exception
     */
    private LAResponse parseSOAPResponse(final SoapObject response) throws Exception {

        ConnectionSource cs = DatabaseHelper.getInstance().getConnectionSource();

        // ORMLite commits when the callback returns and rolls back when it throws, so database
        // work done during LAResponse.getDTOFromSoap lands as one unit or not at all; the
        // exception then reaches performTaskInBackground.
        TransactionManager.callInTransaction(cs, new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                // At most one branch matches, since the constants differ, and each passes its own
                // constant on. An operation name that matches none leaves laResponse unchanged,
                // which is null on a new task.
                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_UI.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_UI, sourceActivity, thisTaskInstance);
                }

                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_PRODUCTS.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_PRODUCTS, sourceActivity, thisTaskInstance);
                }

                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_DEPARTMENT.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_DEPARTMENT, sourceActivity, thisTaskInstance);
                }

                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_PLPD.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_PLPD, sourceActivity, thisTaskInstance);
                }

                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_CUSTOMERS.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_CUSTOMERS, sourceActivity, thisTaskInstance);
                }

                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_REPLENISHMENT_SCHEDULE.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_REPLENISHMENT_SCHEDULE, sourceActivity, thisTaskInstance);
                }

                if (DownloadCustomerDataWebService.OPERATION_RETRIEVE_DELIVERY_DATA.equals(wsMethodName)) {
                    laResponse = LAResponse.getDTOFromSoap(response, DownloadCustomerDataWebService.OPERATION_RETRIEVE_DELIVERY_DATA, sourceActivity, thisTaskInstance);
                }

                return null;
            }
        });

        return laResponse;
    }

    @Override
    public void onStartProgress() {
        // The dialog comes from the superclass and may be absent, so both progress hooks check it
        // for null.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onStopProgress() {
        if (progressDialog != null) {

            // A failing dismiss is logged together with the dialog's context, or Context NULL when
            // it has none, instead of being thrown.
            try {

                progressDialog.dismiss();

            } catch (Exception ex) {
                LaLog.e(TAG, "Error on onStopProgress" + ex.getMessage() + (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"), ex);
            }
        }
    }
}
