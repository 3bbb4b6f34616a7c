package abs.la.processors;

import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.processors.rest.UploadRestProcessor;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservices.rest.AbsRetrofitCallback;

import android.app.Activity;

import retrofit2.Call;

/**
 * Uploads the customer's pending transactions (counts, scans, occupancy levels, product sequence
 * changes) through the REST or the SOAP web service as the settings say. The activity must be an
 * {@link Uploader}; it is told when the upload ends.
 */
public class UploadProcessor {

	private final Activity activity;

	private final AsyncTaskManager taskManager;

	private final Customer customer;

	public UploadProcessor(Activity activity, AsyncTaskManager taskManager, Customer customer) {
		this.activity = activity;
		this.taskManager = taskManager;
		this.customer = customer;
	}

	/**
	 * Tests the connection, logs the web user in again, then uploads.
	 *
	 * @param confirmOrders whether the uploaded counts confirm their orders
	 */
	public void callTestWebServiceBeforeUpload(boolean confirmOrders) {
		if (LinenAssistantApp.getDevicePreferences().isRestWebService()) {
			new UploadRestProcessor(activity, customer).callTestWebServiceBeforeUpload(confirmOrders);
		} else {
			callSoapTestWebServiceBeforeUpload(confirmOrders);
		}
	}

	/**
	 * SOAP mode: the REST chain's steps, each call run as its SOAP operation (SoapProcessor) through
	 * TestConnectionWebService, DownloadLoginDataWebService and UploadCustomerDataWebService (one per
	 * kind) by taskManager, so with the same counter updates (UploadProcessorMethods) and ending in
	 * the Uploader's actionsAfterUpload.
	 */
	private void callSoapTestWebServiceBeforeUpload(boolean confirmOrders) {
		new UploadRestProcessor(activity, customer) {
			@Override
			protected <T> void enqueue(Call<T> call, Object request, AbsRetrofitCallback<T> callback) {
				SoapProcessor.enqueue(activity, taskManager, customer, call, request, callback);
			}
		}.callTestWebServiceBeforeUpload(confirmOrders);
	}
}
