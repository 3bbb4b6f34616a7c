package abs.la.db;

import abs.la.dao.WebUserCustomer;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the WebUserCustomer table, filled from the login data. Only the base calls are used.
 */
public class WebUserCustomerDBManager extends LaBaseDaoImpl<WebUserCustomer, Long> {

	public WebUserCustomerDBManager(ConnectionSource connectionSource, Class<WebUserCustomer> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
