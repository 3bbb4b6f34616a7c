package abs.la.db;

import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the Customer table. Only the base calls are used (update, queryForId, cache).
 */
public class CustomerDBManager extends LaBaseDaoImpl<Customer, Long> {

	public CustomerDBManager(ConnectionSource connectionSource, Class<Customer> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
