package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO of the RepScheduleDist table: which consumption points a schedule serves, in count order.
 */
public class RepScheduleDistDBManager extends LaBaseDaoImpl<RepScheduleDist, Long> {

	private static final String TAG = RepScheduleDistDBManager.class.getName();

	public RepScheduleDistDBManager(ConnectionSource connectionSource, Class<RepScheduleDist> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The replenishment schedule (type 0) that serves the point, or null when there is none or the
	 * read fails.
	 */
	public ReplenishmentSchedule getReplenishmentScheduleByConsumptionPointID(long consumptionPointId) {
		try {
			List<String[]> rows = queryRaw("select rsd.replenishmentschedule_id " +
					"  from repscheduledist rsd, replenishmentschedule r " +
					" where rsd.consPointID = ? " +
					"   and r.replenishmentschedule_id = rsd.replenishmentschedule_id " +
					"   and r.replenishmenttype = 0 " +
					" order by rsd.countsequence",
					String.valueOf(consumptionPointId)).getResults();
			if (!rows.isEmpty()) {
				return DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().queryForId(Long.parseLong(rows.get(0)[0]));
			}
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}
}
