package abs.la.tasks.requests;

import abs.la.dao.Customer;

import android.app.Activity;

/**
 * The customer whose stored base data RetrieveInventoryDataAsyncTask loads, and the screen asking.
 */
public class InventoryDataRequest {

	private final Customer customer;

	private final Activity activity;

	public InventoryDataRequest(Customer customer, Activity activity) {
		this.customer = customer;
		this.activity = activity;
	}

	public Customer getCustomer() {
		return customer;
	}
}
