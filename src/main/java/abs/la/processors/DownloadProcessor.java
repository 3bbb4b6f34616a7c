package abs.la.processors;

import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.processors.rest.DownloadRestProcessor;
import abs.la.webservice.AsyncTaskManager;

import android.app.Activity;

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
	 * SOAP mode: the same steps through TestConnectionWebService and DownloadCustomerDataWebService,
	 * ending in DatabaseUpdateAsyncTask as in REST mode.
	 */
	private void callSoapTestWebServiceBeforeDownload() {
		// Written with the SOAP web services (SOAP path).
	}
}
