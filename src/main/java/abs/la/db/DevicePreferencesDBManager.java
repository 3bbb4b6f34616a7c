package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.DevicePreferences;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the DevicePreferences table. The device keeps a single row.
 */
public class DevicePreferencesDBManager extends LaBaseDaoImpl<DevicePreferences, Long> {

	private static final String TAG = DevicePreferencesDBManager.class.getName();

	public DevicePreferencesDBManager(ConnectionSource connectionSource, Class<DevicePreferences> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The first stored row, or null when none is stored or the read fails.
	 */
	public DevicePreferences getDevicePreferences() {
		try {
			return queryBuilder().queryForFirst();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Deletes every row. The cache is cleared too, so no deleted row is served from it.
	 */
	public void deleteAllRecords() {
		try {
			deleteBuilder().delete();
			clearObjectCache();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}
}
