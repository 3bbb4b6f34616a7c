/*
 * Maps one row of UniqueItem through ORMLite, with UniqueItemDBManager as its DAO, keeping all ID
 * codes of one customer product for a customer in a single text value. The class does no parsing,
 * so readers split the string themselves.
 */
package abs.la.dao;

import abs.la.db.UniqueItemDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The downloaded ID codes of one customer product: idCodeAndDays is "CODE;days,CODE;days,..."
 * (days may be left out).
 */
@DatabaseTable(tableName = "UniqueItem", daoClass = UniqueItemDBManager.class)
public class UniqueItem {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField
	private long customerProductId;

	/**
	 * LONG_STRING lets the column hold text longer than a default string column; for example
	 * "A1;3,B2" holds two codes, the second without days.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String idCodeAndDays;

	public UniqueItem() {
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

	public long getCustomerProductId() {
		return customerProductId;
	}

	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	public String getIdCodeAndDays() {
		return idCodeAndDays;
	}

	public void setIdCodeAndDays(String idCodeAndDays) {
		this.idCodeAndDays = idCodeAndDays;
	}
}
