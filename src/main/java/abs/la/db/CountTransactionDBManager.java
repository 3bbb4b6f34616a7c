package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.db.query.PreparedQueries;
import abs.la.util.Utils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO of the CountTransaction table. "status" is the exportStatus: CountTransaction.STATUS_NEW (0)
 * not yet uploaded, STATUS_EXPORTED (1) uploaded.
 */
public class CountTransactionDBManager extends LaBaseDaoImpl<CountTransaction, Long> {

	private static final String TAG = CountTransactionDBManager.class.getName();

	public CountTransactionDBManager(ConnectionSource connectionSource, Class<CountTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private Where<CountTransaction, Long> whereCustomerAndStatus(Customer customer, int status) throws SQLException {
		return queryBuilder().where().eq(CountTransaction.COLUMN_NAME_CUSTOMER, customer)
				.and().eq(CountTransaction.COLUMN_NAME_EXPORT_STATUS, status);
	}

	/**
	 * The customer's transactions with that export status; an empty list on failure.
	 */
	public List<CountTransaction> getCountTransactionsForCustomer(Customer customer, int status) {
		try {
			return whereCustomerAndStatus(customer, status).query();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return new ArrayList<CountTransaction>();
	}

	public List<CountTransaction> getCountTransactionsForCustomer(Customer customer, int status, int transactionType) throws SQLException {
		return whereCustomerAndStatus(customer, status).and().eq(CountTransaction.COLUMN_NAME_TRANSACTIONTYPE, (short) transactionType).query();
	}

	/**
	 * Number of the customer's transactions with that export status; 0 on failure.
	 */
	public int getCountTransactionNo(Customer customer, int status) {
		try {
			return (int) whereCustomerAndStatus(customer, status).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Number of transactions of all customers not yet uploaded; 0 on failure.
	 */
	public int getAllNotExportedTransactionsNo() {
		try {
			return (int) queryBuilder().where().eq(CountTransaction.COLUMN_NAME_EXPORT_STATUS, CountTransaction.STATUS_NEW).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Marks the uploaded transactions as exported.
	 */
	public void updateCountTransactionsStatus(List<CountTransaction> countTransactions) {
		for (CountTransaction countTransaction : countTransactions) {
			countTransaction.setExportStatus(CountTransaction.STATUS_EXPORTED);
			update(countTransaction);
		}
	}

	private Where<CountTransaction, Long> wherePointProductType(Customer customer, ConsumptionPoint consumptionPoint, CustomerProduct product, int transactionType) throws SQLException {
		return queryBuilder().where().eq(CountTransaction.COLUMN_NAME_CUSTOMER, customer)
				.and().eq(CountTransaction.COLUMN_NAME_CONSUMPTIONPOINT, consumptionPoint)
				.and().eq(CountTransaction.COLUMN_NAME_CUSTOMERPRODUCT, product.getCustomerProductId())
				.and().eq(CountTransaction.COLUMN_NAME_TRANSACTIONTYPE, (short) transactionType);
	}

	/**
	 * The first transaction of the customer, point, product and type with that export status, or
	 * null.
	 */
	public CountTransaction getCountTransactionWithStatus(Customer customer, ConsumptionPoint consumptionPoint, CustomerProduct product, int transactionType, int status) throws SQLException {
		return wherePointProductType(customer, consumptionPoint, product, transactionType)
				.and().eq(CountTransaction.COLUMN_NAME_EXPORT_STATUS, status).queryForFirst();
	}

	/**
	 * The transaction of the customer, point, product and type for that requested delivery date
	 * (midnight millis), or null.
	 */
	public CountTransaction getCountTransactionForStockCount(Customer customer, ConsumptionPoint consumptionPoint, long requestedDelDate, CustomerProduct product, int transactionType) throws SQLException {
		return wherePointProductType(customer, consumptionPoint, product, transactionType)
				.and().eq(CountTransaction.COLUMN_NAME_REQUESTED_DELIVERY_DATE, requestedDelDate).queryForFirst();
	}

	/**
	 * Any one transaction of the point and type, whatever the product, on the day of that date;
	 * null when there is none.
	 */
	public CountTransaction getCountTransactionsForStockCount(Customer customer, ConsumptionPoint consumptionPoint, long date, int transactionType) throws SQLException {
		return queryBuilder().where().eq(CountTransaction.COLUMN_NAME_CUSTOMER, customer)
				.and().eq(CountTransaction.COLUMN_NAME_CONSUMPTIONPOINT, consumptionPoint)
				.and().eq(CountTransaction.COLUMN_NAME_TRANSACTIONTYPE, (short) transactionType)
				.and().eq(CountTransaction.COLUMN_NAME_REQUESTED_DELIVERY_DATE, Utils.getDateAtMidnightTimestamp(date))
				.queryForFirst();
	}

	/**
	 * The first transaction of the customer, point, product and type, any date, or null.
	 */
	public CountTransaction getCountTransaction(Customer customer, ConsumptionPoint consumptionPoint, CustomerProduct product, int transactionType) throws SQLException {
		return wherePointProductType(customer, consumptionPoint, product, transactionType).queryForFirst();
	}

	/**
	 * Stores a transaction of the customer: a new one is created and raises the customer's count
	 * transaction number, a stored one is updated; the customer row is written.
	 */
	public void saveCountTransaction(CountTransaction countTransaction, Customer customer) {
		if (countTransaction.getId() <= 0) {
			customer.setLastCountTransactionNo(customer.getLastCountTransactionNo() + 1);
			create(countTransaction);
		} else {
			update(countTransaction);
		}
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	/**
	 * Deletes a transaction of the customer and lowers the customer's count transaction number.
	 */
	public void deleteCountTransaction(CountTransaction countTransaction, Customer customer) throws SQLException {
		delete(countTransaction);
		customer.setLastCountTransactionNo(customer.getLastCountTransactionNo() - 1);
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	public void increaseScannedCountTransaction(CountTransaction countTransaction, long timestamp) {
		countTransaction.setScannedQuantity(countTransaction.getScannedQuantity() + 1);
		countTransaction.setTransactionTimestamp(timestamp);
		update(countTransaction);
	}

	public void decreaseScannedCountTransaction(CountTransaction countTransaction, long timestamp) {
		countTransaction.setScannedQuantity(countTransaction.getScannedQuantity() - 1);
		countTransaction.setTransactionTimestamp(timestamp);
		update(countTransaction);
	}

	/**
	 * True when a stock count (type 2) of the last customer that is not uploaded yet has passed the
	 * order deadline of its schedule day: the deadline ("HH:mm") is a time on the requested date,
	 * looked up with GET_ORDER_DEADLINE_FOR_COUNT_TRANSACTION for the point, product, day of week
	 * and replenishment type 0.
	 */
	public boolean existsCountsAfterDeadline() {
		long now = System.currentTimeMillis();
		try {
			for (CountTransaction countTransaction : getCountTransactionsForCustomer(LinenAssistantApp.getLastCustomer(), CountTransaction.STATUS_NEW, 2)) {
				if (countTransaction.getConsumptionPoint() == null) {
					continue;
				}
				List<String[]> deadlines = queryRaw(PreparedQueries.GET_ORDER_DEADLINE_FOR_COUNT_TRANSACTION,
						String.valueOf(countTransaction.getConsumptionPoint().getConsumptionPointId()),
						String.valueOf(countTransaction.getCustomerProductId()),
						String.valueOf(Utils.getDayOfWeek(new Date(countTransaction.getRequestedDelDate()))),
						"0").getResults();
				for (String[] deadline : deadlines) {
					if (deadline[0] == null || !deadline[0].contains(":")) {
						continue;
					}
					String[] hourAndMinute = deadline[0].trim().split(":");
					long deadlineTime = Utils.getDateAtMidnightTimestamp(countTransaction.getRequestedDelDate())
							+ (Long.parseLong(hourAndMinute[0]) * 60 + Long.parseLong(hourAndMinute[1])) * 60000L;
					if (now > deadlineTime) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Deletes the customer's transactions with that export status (1 = the uploaded ones).
	 */
	public void deleteCountTransactions(Customer customer, int status) throws SQLException {
		DeleteBuilder<CountTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq(CountTransaction.COLUMN_NAME_CUSTOMER, customer)
				.and().eq(CountTransaction.COLUMN_NAME_EXPORT_STATUS, status);
		deleteBuilder.delete();
		clearObjectCache();
	}

	/**
	 * Deletes the transactions of that product at that point (the counts a cancelled screen made).
	 */
	public void deleteCountTransactions(ConsumptionPoint consumptionPoint, CustomerProduct product) throws SQLException {
		DeleteBuilder<CountTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq(CountTransaction.COLUMN_NAME_CONSUMPTIONPOINT, consumptionPoint)
				.and().eq(CountTransaction.COLUMN_NAME_CUSTOMERPRODUCT, product.getCustomerProductId());
		deleteBuilder.delete();
		clearObjectCache();
	}
}
