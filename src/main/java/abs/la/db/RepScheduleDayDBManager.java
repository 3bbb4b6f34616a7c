package abs.la.db;

import abs.la.dao.RepScheduleDay;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the RepScheduleDay table. Only the base calls are used (batch insert after download).
 */
public class RepScheduleDayDBManager extends LaBaseDaoImpl<RepScheduleDay, Long> {

	public RepScheduleDayDBManager(ConnectionSource connectionSource, Class<RepScheduleDay> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
