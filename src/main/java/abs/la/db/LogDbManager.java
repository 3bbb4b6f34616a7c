package abs.la.db;

import abs.la.dao.LogDb;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the LogDb table. Only the base calls are used.
 */
public class LogDbManager extends LaBaseDaoImpl<LogDb, Long> {

	public LogDbManager(ConnectionSource connectionSource, Class<LogDb> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
