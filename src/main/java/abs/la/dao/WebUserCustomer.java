/*
 * Maps one row of the WebUserCustomer link table through ORMLite, with WebUserCustomerDBManager as
 * its DAO. Each row pairs one web user with one customer, so a user with several customers has
 * several rows.
 */
package abs.la.dao;

import abs.la.db.WebUserCustomerDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a web user to a customer he may work for (login data).
 */
@DatabaseTable(tableName = "WebUserCustomer", daoClass = WebUserCustomerDBManager.class)
public class WebUserCustomer {

	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Stored as the web user's id in column webuser_id; a loaded link has only that id filled.
	 */
	@DatabaseField(foreign = true, columnName = "webuser_id")
	private WebUser webUser;

	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	public WebUserCustomer() {
	}

	/**
	 * Builds a link ready for insert; the id is left for the database to assign.
	 */
	public WebUserCustomer(WebUser webUser, Customer customer) {
		this.webUser = webUser;
		this.customer = customer;
	}

	public long getId() {
		return id;
	}

	public WebUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUser webUser) {
		this.webUser = webUser;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
