/*
 * Records one occupation level for a department of a customer in the "OccupationLevelTransaction"
 * table through its DB manager. Before a list is sent, populateRestOccLevelTransactions must run
 * so that customerIDTemp carries the customer id in the outgoing data. ORMLite neither stores nor
 * loads customerIDTemp.
 */
package abs.la.dao;

import abs.la.db.OccupationLevelTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Occupation level (percent of beds in use) recorded for a department. exportStatus as in
 * CountTransaction (0 new, 1 exported).
 */
@DatabaseTable(tableName = "OccupationLevelTransaction", daoClass = OccupationLevelTransactionDBManager.class)
public class OccupationLevelTransaction {

	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Only the customer's id is kept in customer_id, and a loaded object's Customer has just that
	 * id filled.
	 */
	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField
	private long departmentId;

	@DatabaseField
	private double occupationLevel;

	@DatabaseField
	private long transactionTimestamp;

	@DatabaseField
	private int exportStatus;

	//Temporary id for Gson, filled by populateRestOccLevelTransactions
	private long customerIDTemp;

	public OccupationLevelTransaction() {
	}

	/**
	 * Prepares transactions for sending: copies the customer id into the temporary id field.
	 */
	public static void populateRestOccLevelTransactions(List<OccupationLevelTransaction> transactions) {
		// A null list throws NullPointerException, and an empty list does nothing.
		for (OccupationLevelTransaction transaction : transactions) {
			// A customer with id 42 gives 42, and a missing customer gives -1. The value is not
			// recomputed later, so it goes stale if setCustomer is called afterwards.
			transaction.customerIDTemp = transaction.getCustomer() != null ? transaction.getCustomer().getCustomerId() : -1;
		}
	}

	public long getId() {
		return id;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}

	public double getOccupationLevel() {
		return occupationLevel;
	}

	public void setOccupationLevel(double occupationLevel) {
		this.occupationLevel = occupationLevel;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public long getCustomerIDTemp() {
		return customerIDTemp;
	}
}
