package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.query.PreparedQueries;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the ReplenishmentSchedule table. replenishmenttype 0 is a replenishment (stock count)
 * schedule, 1 an allocation schedule. Days are Calendar days of week (1 = Sunday).
 */
public class ReplenishmentScheduleDBManager extends LaBaseDaoImpl<ReplenishmentSchedule, Long> {

	private static final String TAG = ReplenishmentScheduleDBManager.class.getName();

	public ReplenishmentScheduleDBManager(ConnectionSource connectionSource, Class<ReplenishmentSchedule> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The customer's replenishment schedules that count on that day, one per schedule day, with
	 * the order deadline and delivery day of that schedule day. The list may be added to.
	 */
	public List<ReplenishmentSchedule> getReplenishmentSchedulesForDay(int day, Customer customer) throws SQLException {
		List<ReplenishmentSchedule> schedules = new ArrayList<ReplenishmentSchedule>();
		for (String[] row : queryRaw(PreparedQueries.GET_REPLENISHMENT_SCHEDULES_FOR_DAYS,
				String.valueOf(customer.getCustomerId()), String.valueOf(day)).getResults()) {
			ReplenishmentSchedule schedule = new ReplenishmentSchedule();
			schedule.setReplenishmentScheduleId(Long.parseLong(row[0]));
			schedule.setDescription(row[1]);
			schedule.setOrderDeadline(row[2]);
			schedule.setCountDeliveryDay(Integer.parseInt(row[3]));
			schedules.add(schedule);
		}
		return schedules;
	}

	/**
	 * The customer's allocation schedules on that day, one per schedule day. The list may be added
	 * to.
	 */
	public List<ReplenishmentSchedule> getAllocationSchedulesForDay(int day, Customer customer) throws SQLException {
		List<ReplenishmentSchedule> schedules = new ArrayList<ReplenishmentSchedule>();
		for (String[] row : queryRaw(PreparedQueries.GET_ALLOCATION_SCHEDULES_FOR_DAYS,
				String.valueOf(customer.getCustomerId()), String.valueOf(day)).getResults()) {
			ReplenishmentSchedule schedule = new ReplenishmentSchedule();
			schedule.setReplenishmentScheduleId(Long.parseLong(row[0]));
			schedule.setDescription(row[1]);
			schedules.add(schedule);
		}
		return schedules;
	}

	/**
	 * The customer's schedules of that replenishment type; an empty list on failure.
	 */
	public List<ReplenishmentSchedule> getSchedulesForCustomer(Customer customer, int replenishmentType) {
		try {
			return queryBuilder().where().eq("customer_id", customer)
					.and().eq("replenishmenttype", replenishmentType).query();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return new ArrayList<ReplenishmentSchedule>();
	}
}
