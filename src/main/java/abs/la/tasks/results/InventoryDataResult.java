/*
 * Holds a customer's base data as loaded for the screens, in mutable fields set and read with no
 * logic between. Compared with DatabaseUpdateRequest it has no unique items, packing notes or
 * customer, but adds the RepScheduleDay list. A field never set reads as null.
 */
package abs.la.tasks.results;

import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CustomerProduct;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;

import java.util.List;

/**
 * The base data of the customer being worked on, as loaded from the database or just downloaded.
 */
public class InventoryDataResult {

	private List<ConsPointProduct> consPointProducts;
	private List<ConsumptionPoint> consumptionPoints;
	private List<CustomerProduct> customerProducts;
	private List<ReplenishmentSchedule> replenishmentSchedules;
	/**
	 * Holds RepScheduleDist rows under the name repScheduleDepartments, which
	 * DatabaseUpdateRequest calls repScheduleDept.
	 */
	private List<RepScheduleDist> repScheduleDepartments;
	private List<RepScheduleDay> repScheduleDay;

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show in this result.
	 */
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

	public List<ReplenishmentSchedule> getReplenishmentSchedules() {
		return replenishmentSchedules;
	}

	public void setReplenishmentSchedules(List<ReplenishmentSchedule> replenishmentSchedules) {
		this.replenishmentSchedules = replenishmentSchedules;
	}

	public List<RepScheduleDist> getRepScheduleDepartments() {
		return repScheduleDepartments;
	}

	public void setRepScheduleDepartments(List<RepScheduleDist> repScheduleDepartments) {
		this.repScheduleDepartments = repScheduleDepartments;
	}

	public List<RepScheduleDay> getRepScheduleDay() {
		return repScheduleDay;
	}

	/**
	 * Stores the given reference as is; null is accepted.
	 */
	public void setRepScheduleDay(List<RepScheduleDay> repScheduleDay) {
		this.repScheduleDay = repScheduleDay;
	}
}
