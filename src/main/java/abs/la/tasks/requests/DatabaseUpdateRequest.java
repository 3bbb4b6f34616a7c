/*
 * Holds one customer's downloaded base data in mutable fields, filled by setters and read by
 * getters with no logic between. Nothing is copied or checked: a setter keeps the list it is given
 * and a getter hands back that same list, so changes made through either reference show in the
 * request. Any field never set reads as null, which a reader of it has to allow for.
 */
package abs.la.tasks.requests;

import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.UniqueItem;

import java.util.List;

/**
 * A customer's downloaded base data, for DatabaseUpdateAsyncTask to store in place of the old.
 */
public class DatabaseUpdateRequest {

	private List<ConsPointProduct> consPointProducts;
	private List<ConsumptionPoint> consumptionPoints;
	private List<CustomerProduct> customerProducts;
	private List<UniqueItem> uniqueItems;
	private List<ReplenishmentSchedule> replenishmentSchedules;
	/**
	 * Holds RepScheduleDist rows under the name repScheduleDept, the name its accessors also use.
	 */
	private List<RepScheduleDist> repScheduleDept;
	private List<PackingNoteHeader> packingNoteHeaders;
	/**
	 * The customer the lists were downloaded for, set like the lists and null until then.
	 */
	private Customer customer;

	public List<ConsPointProduct> getConsPointProducts() {
		return consPointProducts;
	}

	public void setConsPointProducts(List<ConsPointProduct> consPointProducts) {
		this.consPointProducts = consPointProducts;
	}

	public List<ConsumptionPoint> getConsumptionPoints() {
		return consumptionPoints;
	}

	public void setConsumptionPoints(List<ConsumptionPoint> consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
	}

	public List<CustomerProduct> getCustomerProducts() {
		return customerProducts;
	}

	public void setCustomerProducts(List<CustomerProduct> customerProducts) {
		this.customerProducts = customerProducts;
	}

	public List<UniqueItem> getUniqueItems() {
		return uniqueItems;
	}

	/**
	 * Kept as given, with no copy, even for a large list of unique items.
	 */
	public void setUniqueItems(List<UniqueItem> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public List<ReplenishmentSchedule> getReplenishmentSchedules() {
		return replenishmentSchedules;
	}

	public void setReplenishmentSchedules(List<ReplenishmentSchedule> replenishmentSchedules) {
		this.replenishmentSchedules = replenishmentSchedules;
	}

	public List<RepScheduleDist> getRepScheduleDept() {
		return repScheduleDept;
	}

	public void setRepScheduleDept(List<RepScheduleDist> repScheduleDept) {
		this.repScheduleDept = repScheduleDept;
	}

	public List<PackingNoteHeader> getPackingNoteHeaders() {
		return packingNoteHeaders;
	}

	public void setPackingNoteHeaders(List<PackingNoteHeader> packingNoteHeaders) {
		this.packingNoteHeaders = packingNoteHeaders;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
