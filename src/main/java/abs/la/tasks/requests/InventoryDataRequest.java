package abs.la.tasks.requests;

import abs.la.dao.Customer;

import android.app.Activity;

/**
 * The customer whose stored base data RetrieveInventoryDataAsyncTask loads (the asking screen is not
 * needed).
 */
public class InventoryDataRequest {

	private final Customer customer;

	public InventoryDataRequest(Customer customer, Activity activity) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}
}
