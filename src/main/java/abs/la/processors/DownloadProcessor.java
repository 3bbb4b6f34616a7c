package abs.la.processors;

import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.processors.rest.DownloadRestProcessor;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservices.rest.AbsRetrofitCallback;

import android.app.Activity;

import retrofit2.Call;

/**
 * Downloads a customer's base data and stores it (DatabaseUpdateAsyncTask), through the REST or
 * the SOAP web service as the settings say. Built by ChooseSyncActionActivity, which it refreshes
 * when the data is stored.
 */
public class DownloadProcessor {

	private final Activity activity;

	private final AsyncTaskManager taskManager;

	private final Customer customer;

	public DownloadProcessor(Activity activity, AsyncTaskManager taskManager, Customer customer) {
		this.activity = activity;
		this.taskManager = taskManager;
		this.customer = customer;
	}

	/**
	 * Tests the connection, then downloads products, departments, replenishment schedules and
	 * products per department, in multiread mode also the unique items and, when receiving from
	 * laundry, the delivery data; then stores them.
	 */
	public void callTestWebServiceBeforeDownload() {
		if (LinenAssistantApp.getDevicePreferences().isRestWebService()) {
			new DownloadRestProcessor(activity, taskManager, customer).callTestWebServiceBeforeDownload();
		} else {
			callSoapTestWebServiceBeforeDownload();
		}
	}

	/**
	 * SOAP mode: the REST chain's steps, each call run as its SOAP operation (SoapProcessor) through
	 * TestConnectionWebService and DownloadCustomerDataWebService, ending in DatabaseUpdateAsyncTask
	 * as in REST mode.
	 */
	private void callSoapTestWebServiceBeforeDownload() {
		new DownloadRestProcessor(activity, taskManager, customer) {
			@Override
			protected <T> void enqueue(Call<T> call, Object request, AbsRetrofitCallback<T> callback) {
				SoapProcessor.enqueue(activity, taskManager, customer, call, request, callback);
			}
		}.callTestWebServiceBeforeDownload();
	}
}
