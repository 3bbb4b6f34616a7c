package abs.la.db;

import abs.la.dao.UHFTagFilter;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the UHFTagFilter table. Only the base calls are used.
 */
public class UHFTagFilterDBManager extends LaBaseDaoImpl<UHFTagFilter, Long> {

	public UHFTagFilterDBManager(ConnectionSource connectionSource, Class<UHFTagFilter> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
