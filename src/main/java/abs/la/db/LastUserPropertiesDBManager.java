package abs.la.db;

import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.LastUserProperties;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the LastUserProperties table: one row per property name ("lastusername", ...).
 */
public class LastUserPropertiesDBManager extends LaBaseDaoImpl<LastUserProperties, Long> {

	public LastUserPropertiesDBManager(ConnectionSource connectionSource, Class<LastUserProperties> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The value stored under that property name, or null when there is none.
	 */
	public String getPropertyValue(String propertyName) throws SQLException {
		LastUserProperties property = queryBuilder().where().eq("propertyName", new SelectArg(propertyName)).queryForFirst();
		return property != null ? property.getPropertyValue() : null;
	}
}
