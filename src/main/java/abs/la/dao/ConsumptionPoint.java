/*
 * Serializable ORMLite entity for a customer's consumption point. It is keyed by the server's
 * consumptionPointId rather than a generated id, so that id must be set before the row is stored.
 * Being Serializable lets activities pass it as the "CP" intent extra, as
 * StockRotationCheckActivity and TagFinderActivity do.
 */
package abs.la.dao;

import abs.la.db.ConsumptionPointDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A consumption point (department location) of a customer. The server id is the primary key,
 * referenced by CountTransaction.
 */
@DatabaseTable(tableName = "ConsumptionPoint", daoClass = ConsumptionPointDBManager.class)
public class ConsumptionPoint implements Serializable {

	/**
	 * Assigned from the server, not generated, so it is also the value other tables use as a
	 * foreign key.
	 */
	@DatabaseField(id = true)
	private long consumptionPointId;

	/**
	 * Stored as the customer's id in customer_id.
	 */
	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField
	private long departmentId;

	@DatabaseField
	private long departmentNumber;

	@DatabaseField
	private String departmentName;

	@DatabaseField
	private long consPointNumber;

	@DatabaseField
	private String consPointName;

	/**
	 * The column name differs from the field name in case; queries must use "scanIDcode".
	 */
	@DatabaseField(columnName = "scanIDcode")
	private String scanIDCode;

	/* read as 0/1 by the raw queries of ConsumptionPointDBManager, so never null */
	@DatabaseField(canBeNull = false)
	private boolean isBulkDepartmentYN;

	@DatabaseField
	private int occupancy;

	/* progress of the point in the current work mode, shown in the lists; not stored */
	private long progressStatus;

	/**
	 * No-argument constructor needed by ORMLite, and when the object is read back from a database
	 * query.
	 */
	public ConsumptionPoint() {
	}

	/**
	 * Holds only the id, which is all ORMLite writes to a foreign key column.
	 */
	public ConsumptionPoint(long consumptionPointId) {
		this.consumptionPointId = consumptionPointId;
	}

	/**
	 * The key used in queries, for example the stock rotation and scan transaction lookups.
	 */
	public long getConsumptionPointId() {
		return consumptionPointId;
	}

	public void setConsumptionPointId(long consumptionPointId) {
		this.consumptionPointId = consumptionPointId;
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

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public long getConsPointNumber() {
		return consPointNumber;
	}

	public void setConsPointNumber(long consPointNumber) {
		this.consPointNumber = consPointNumber;
	}

	public String getConsPointName() {
		return consPointName;
	}

	public void setConsPointName(String consPointName) {
		this.consPointName = consPointName;
	}

	public String getScanIDCode() {
		return scanIDCode;
	}

	public void setScanIDCode(String scanIDCode) {
		this.scanIDCode = scanIDCode;
	}

	public boolean isBulkDepartmentYN() {
		return isBulkDepartmentYN;
	}

	public void setBulkDepartmentYN(boolean bulkDepartmentYN) {
		this.isBulkDepartmentYN = bulkDepartmentYN;
	}

	public int getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(int occupancy) {
		this.occupancy = occupancy;
	}

	public long getProgressStatus() {
		return progressStatus;
	}

	public void setProgressStatus(long progressStatus) {
		this.progressStatus = progressStatus;
	}
}
