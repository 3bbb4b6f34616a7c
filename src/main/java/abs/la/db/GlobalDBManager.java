package abs.la.db;

import abs.la.dao.Global;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the Global table. Only the base calls are used.
 */
public class GlobalDBManager extends LaBaseDaoImpl<Global, Long> {

	public GlobalDBManager(ConnectionSource connectionSource, Class<Global> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
