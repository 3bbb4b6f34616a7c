package abs.la.db;

import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.UniqueItem;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO of the UniqueItem table: the downloaded ID codes of each customer product. Its cache is off
 * (DatabaseHelper), so the large idCodeAndDays values are not kept in memory after use.
 */
public class UniqueItemDBManager extends LaBaseDaoImpl<UniqueItem, Long> {

	public UniqueItemDBManager(ConnectionSource connectionSource, Class<UniqueItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The customer's rows.
	 */
	public List<UniqueItem> getUniqueItemsForCustomerBuffered(Customer customer) throws SQLException {
		return queryForEq("customer_id", customer);
	}
}
