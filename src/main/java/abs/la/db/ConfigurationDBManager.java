package abs.la.db;

import abs.la.dao.ConfigurationDTO;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the ConfigurationDTO table (system settings). Only the base calls are used.
 */
public class ConfigurationDBManager extends LaBaseDaoImpl<ConfigurationDTO, Long> {

	public ConfigurationDBManager(ConnectionSource connectionSource, Class<ConfigurationDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
