/*
 * Runs the login operation as a progress-reporting async task and parses the returned data into an
 * LAResponse. A request comes from either createRequest overload. One takes the typed username and
 * password, encrypts the password and makes the pair the app-wide credentials that
 * HttpTransportSeSecured puts into the headers; the other reuses a stored login as it is.
 * performTaskInBackground sends the request with a 30-second timeout and retries once after any
 * exception. It then parses the reply inside one database transaction, or hands a fault to the
 * inherited handler.
 */
package abs.la.webservices;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.LAResponse;
import abs.la.dao.rest.LALoginRequestDTO;
import abs.la.db.DatabaseHelper;
import abs.la.util.ABSCripto;
import abs.la.util.Utils;
import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservice.AuthenticationCredentials;
import abs.la.webservice.HttpTransportSeSecured;

import android.app.Activity;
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

public class DownloadLoginDataWebService extends AbstractProgressableAsyncTask<SoapObject, LAResponse> {

    public static final String OPERATION_LOGIN_WEB_USER = "loginWebUserAndRetrieveData";

    private static final String TAG = "DownloadLoginDataWebService";
    /**
     * Lets the anonymous Callable in parseSOAPResponse pass this task, since this inside the
     * Callable is the Callable itself.
     */
    private final AbstractProgressableAsyncTask thisTaskInstance;
    private final Context sourceActivity;
    /**
     * Set inside the transaction callback and returned once the callback completes.
     */
    private LAResponse laResponse;

    public DownloadLoginDataWebService(Context sourceActivity) {

        super(OPERATION_LOGIN_WEB_USER, sourceActivity);

        this.sourceActivity = sourceActivity;

        this.requesterContext = sourceActivity;
        this.thisTaskInstance = this;
    }

    public SoapObject createRequest(String deviceIdParam, String username, String password) throws Exception {

        SoapObject request = new SoapObject("http://mobile.webservices.example/", wsMethodName);

        // The credentials are stored app-wide here, before the call is sent, so the transport's
        // headers carry this user and not credentials cached for an earlier one.
        AuthenticationCredentials authenticationCredentials = new AuthenticationCredentials();
        authenticationCredentials.setUsername(username);
        // The password is encrypted once, and the encrypted form goes both into arg3 and into the
        // auth header.
        authenticationCredentials.setPassword(ABSCripto.encryptPassword(password));
        LinenAssistantApp.setAuthenticationCredentials(authenticationCredentials);

        request.addProperty("arg1", deviceIdParam);
        request.addProperty("arg2", authenticationCredentials.getUsername());
        request.addProperty("arg3", authenticationCredentials.getPassword());
        // sourceActivity must be an Activity for this overload; a Context of another kind makes
        // the cast throw ClassCastException.
        request.addProperty("arg4", Utils.getDeviceId((Activity) sourceActivity));
        return request;
    }

    /**
     * The re-login before an upload (WebServiceUtil.getLastLogin, which makes these credentials the
     * ones in use): the same arguments, the password already encrypted and not encrypted again.
     */
    public SoapObject createRequest(LALoginRequestDTO login) {

        SoapObject request = new SoapObject("http://mobile.webservices.example/", wsMethodName);
        request.addProperty("arg1", login.getDeviceId());
        request.addProperty("arg2", login.getUsername());
        request.addProperty("arg3", login.getPassword());
        request.addProperty("arg4", login.getDeviceSerial());
        return request;
    }

    @Override
    protected LAResponse performTaskInBackground(SoapObject request) throws Exception {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        // A timeout of 30000 ms, that is thirty seconds, against ten minutes for the customer-data
        // downloads.
        HttpTransportSeSecured httpTransport = new HttpTransportSeSecured(LinenAssistantApp.getWSDL_URL(),
                30000);
        httpTransport.debug = true;
        LAResponse response = null;

        LaLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong(), null);
        // Any exception from the first call, whichever handler catches it, leads to one more
        // identical call; a second failure leaves the method.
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
        LaLog.d(TAG, "HTTP RESPONSE received", null);

        // A reply that is neither a SoapObject nor a SoapFault gives a null result.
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

        // ORMLite commits when the callback returns and rolls back if it throws, so the work done
        // while building the login response is kept whole or dropped.
        TransactionManager.callInTransaction(cs, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                laResponse = LAResponse.getDTOFromSoap(response, OPERATION_LOGIN_WEB_USER, sourceActivity, thisTaskInstance);
                return null;
            }
        });

        return laResponse;
    }

    @Override
    public void onStartProgress() {
        // The superclass's progress dialog may be absent, hence the null checks in both progress
        // hooks.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onStopProgress() {
        if (progressDialog != null) {

            try {
                // Errors from dismiss are logged with the dialog's context instead of propagating
                // to the task.
                progressDialog.dismiss();
            } catch (Exception ex) {
                LaLog.e(TAG, "Error on onStopProgress" + ex.getMessage() + (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"), ex);

            }
        }
    }
}
