/*
 * Maps one row of RepScheduleDist through ORMLite, with RepScheduleDistDBManager as its DAO: a
 * consumption point on a schedule, its count position and its customer. The point is held as a
 * plain id, while the schedule and the customer are foreign fields stored by their ids.
 */
package abs.la.dao;

import abs.la.db.RepScheduleDistDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A consumption point on a replenishment schedule, with its place in the count order.
 */
@DatabaseTable(tableName = "RepScheduleDist", daoClass = RepScheduleDistDBManager.class)
public class RepScheduleDist {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(foreign = true, columnName = "replenishmentschedule_id")
	private ReplenishmentSchedule replenishmentSchedule;

	/**
	 * A plain column, not a foreign field, so loading a row gives only the number and no
	 * ConsumptionPoint object.
	 */
	@DatabaseField(columnName = "consPointID")
	private long consPointID;

	/**
	 * The column is named countsequence, not the field name, and queries on it must use the column
	 * name.
	 */
	@DatabaseField(columnName = "countsequence")
	private int countSequence;

	/**
	 * Stored as the customer's id in column customer_id.
	 */
	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	public RepScheduleDist() {
	}

	public long getId() {
		return id;
	}

	public ReplenishmentSchedule getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

	public void setReplenishmentSchedule(ReplenishmentSchedule replenishmentSchedule) {
		this.replenishmentSchedule = replenishmentSchedule;
	}

	public long getConsPointID() {
		return consPointID;
	}

	public void setConsPointID(long consPointID) {
		this.consPointID = consPointID;
	}

	public int getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
