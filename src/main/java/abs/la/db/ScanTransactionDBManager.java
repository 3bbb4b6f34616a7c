package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ScanTransaction;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the ScanTransaction table: one row per scanned ID code. "status" is the exportStatus
 * (0 not uploaded, 1 uploaded), as for count transactions.
 */
public class ScanTransactionDBManager extends LaBaseDaoImpl<ScanTransaction, Long> {

	private static final String TAG = ScanTransactionDBManager.class.getName();

	public ScanTransactionDBManager(ConnectionSource connectionSource, Class<ScanTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private Where<ScanTransaction, Long> whereCustomerAndStatus(Customer customer, int status) throws SQLException {
		return queryBuilder().where().eq("customer_id", customer).and().eq("exportStatus", status);
	}

	/**
	 * The stored scan of that ID code and transaction type, or null.
	 */
	public ScanTransaction getScanTransaction(String idCode, int transactionType) throws SQLException {
		return queryBuilder().where().eq("idCode", new SelectArg(idCode))
				.and().eq("transactionType", (short) transactionType).queryForFirst();
	}

	/**
	 * Number of the customer's scans with that export status; 0 on failure.
	 */
	public int getScanTransactionNo(Customer customer, int status) {
		try {
			return (int) whereCustomerAndStatus(customer, status).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * The customer's scans with that export status; an empty list on failure.
	 */
	public List<ScanTransaction> getScanTransactionsForCustomer(Customer customer, int status) {
		try {
			return whereCustomerAndStatus(customer, status).query();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return new ArrayList<ScanTransaction>();
	}

	/**
	 * Marks the uploaded scans as exported.
	 */
	public void updateScanTransactionsStatus(List<ScanTransaction> scanTransactions) {
		for (ScanTransaction scanTransaction : scanTransactions) {
			scanTransaction.setExportStatus(CountTransaction.STATUS_EXPORTED);
			update(scanTransaction);
		}
	}

	/**
	 * Moves a stored scan to the customer and point where it was scanned again, as a new scan
	 * to upload.
	 */
	public void updateScanTransaction(ScanTransaction scanTransaction, Customer customer, ConsumptionPoint consumptionPoint, long scanTimestamp) {
		scanTransaction.setCustomer(customer);
		scanTransaction.setConsumptionPoint(consumptionPoint);
		scanTransaction.setScanTimestamp(scanTimestamp);
		scanTransaction.setExportStatus(CountTransaction.STATUS_NEW);
		update(scanTransaction);
	}

	/**
	 * Number of scans of all customers not yet uploaded; 0 on failure.
	 */
	public int getAllNotExportedTransactionsNo() {
		try {
			return (int) queryBuilder().where().eq("exportStatus", CountTransaction.STATUS_NEW).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * True when the point has a scan of that type carrying a number of days, which is what the
	 * stock rotation view shows.
	 */
	public boolean existsAnyScanTransactionForCp(long consumptionPointId, int transactionType) {
		try {
			return queryBuilder().where().eq("consumptionpoint_id", consumptionPointId)
					.and().eq("transactionType", (short) transactionType)
					.and().isNotNull("days").countOf() > 0;
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Deletes the customer's scans with that export status (1 = the uploaded ones).
	 */
	public void deleteScanTransactions(Customer customer, int status) throws SQLException {
		DeleteBuilder<ScanTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("customer_id", customer).and().eq("exportStatus", status);
		deleteBuilder.delete();
		clearObjectCache();
	}

	/**
	 * Deletes the scans of that product at that point (the scans a cancelled screen made).
	 */
	public void deleteScanTransactions(ConsumptionPoint consumptionPoint, CustomerProduct product) throws SQLException {
		DeleteBuilder<ScanTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("consumptionpoint_id", consumptionPoint)
				.and().eq("customerProductId", product.getCustomerProductId());
		deleteBuilder.delete();
		clearObjectCache();
	}
}
