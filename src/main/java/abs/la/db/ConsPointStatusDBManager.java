package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.util.Utils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * DAO of the ConsPointStatus table: the progress of a consumption point per work mode
 * (transactionType) and selected date. Type 1 stores the current time as selected date, the other
 * types the selected day at midnight.
 */
public class ConsPointStatusDBManager extends LaBaseDaoImpl<ConsPointStatus, Long> {

	private static final String TAG = ConsPointStatusDBManager.class.getName();

	public ConsPointStatusDBManager(ConnectionSource connectionSource, Class<ConsPointStatus> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The status of the point and type whose selected date falls on today (from 00:00 up to,
	 * not including, tomorrow 00:00), or null.
	 */
	public ConsPointStatus getTodayConsPointStatus(ConsumptionPoint consumptionPoint, int transactionType) throws SQLException {
		long today = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(today);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return queryBuilder().where().eq("consPointId", consumptionPoint.getConsumptionPointId())
				.and().eq("transactionType", (long) transactionType)
				.and().ge("selectedDate", today)
				.and().lt("selectedDate", tomorrow.getTimeInMillis())
				.queryForFirst();
	}

	/**
	 * The status of the point and type stored for that selected date (midnight millis), or null.
	 */
	public ConsPointStatus getConsPointStatusByDate(ConsumptionPoint consumptionPoint, int transactionType, long selectedDate) throws SQLException {
		return queryBuilder().where().eq("consPointId", consumptionPoint.getConsumptionPointId())
				.and().eq("transactionType", (long) transactionType)
				.and().eq("selectedDate", selectedDate)
				.queryForFirst();
	}

	/**
	 * Like the typed variant, for any type. Failures are logged and give null.
	 */
	public ConsPointStatus getConsPointStatusByDate(ConsumptionPoint consumptionPoint, long selectedDate) {
		try {
			return queryBuilder().where().eq("consPointId", consumptionPoint.getConsumptionPointId())
					.and().eq("selectedDate", selectedDate)
					.queryForFirst();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Called when a department screen opens: removes the customer's statuses of that type whose
	 * selected date lies before today, so the progress of today and later dates stays shown.
	 */
	public void deleteConsPointStatus(Customer customer, int transactionType) {
		try {
			DeleteBuilder<ConsPointStatus, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("customer_id", customer)
					.and().eq("transactionType", (long) transactionType)
					.and().lt("selectedDate", Utils.getDateAtMidnightTimestamp(System.currentTimeMillis()));
			deleteBuilder.delete();
			clearObjectCache();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}
}
