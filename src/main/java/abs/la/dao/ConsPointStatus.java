package abs.la.dao;

import abs.la.db.ConsPointStatusDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Progress of a consumption point in one work mode (transactionType: 1 inventory, 2 stock count,
 * 3 allocation, 6 add extra, 7 return) for one day. selectedDate is a local-midnight timestamp,
 * except for inventory, which stores the time of the count.
 */
@DatabaseTable(tableName = "ConsPointStatus", daoClass = ConsPointStatusDBManager.class)
public class ConsPointStatus {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField
	private long consPointId;

	@DatabaseField
	private long transactionType;

	@DatabaseField
	private long transactionDate;

	@DatabaseField
	private long selectedDate;

	@DatabaseField
	private long status;

	public ConsPointStatus() {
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

	public long getConsPointId() {
		return consPointId;
	}

	public void setConsPointId(long consPointId) {
		this.consPointId = consPointId;
	}

	public long getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(long transactionType) {
		this.transactionType = transactionType;
	}

	public long getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}

	public long getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(long selectedDate) {
		this.selectedDate = selectedDate;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}
}
