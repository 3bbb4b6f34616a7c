/*
 * Queries, counts and deletes the occupation level transactions of a customer by export status.
 * Every method builds its filter from the customer and status pair in whereCustomerAndStatus. The
 * list and count calls log failures and return an empty list or 0; the department lookup and the
 * delete throw to the caller.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.OccupationLevelTransaction;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the OccupationLevelTransaction table: the occupation level entered per department.
 * "status" is the exportStatus (0 not uploaded, 1 uploaded).
 */
public class OccupationLevelTransactionDBManager extends LaBaseDaoImpl<OccupationLevelTransaction, Long> {

	private static final String TAG = OccupationLevelTransactionDBManager.class.getName();

	public OccupationLevelTransactionDBManager(ConnectionSource connectionSource, Class<OccupationLevelTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private Where<OccupationLevelTransaction, Long> whereCustomerAndStatus(Customer customer, int status) throws SQLException {
		// The customer object is compared with the foreign column customer_id, and the status with
		// exportStatus.
		return queryBuilder().where().eq("customer_id", customer).and().eq("exportStatus", status);
	}

	/**
	 * The customer's transaction for that department with that export status, or null.
	 */
	public OccupationLevelTransaction getOccupancyLevelTransactionForDepartment(Customer customer, long departmentId, int status) throws SQLException {
		// The department is a third condition; if several rows match, only the first is returned.
		return whereCustomerAndStatus(customer, status).and().eq("departmentId", departmentId).queryForFirst();
	}

	/**
	 * The customer's transactions with that export status; a failed query is logged and gives an
	 * empty list, the same as having none.
	 */
	public List<OccupationLevelTransaction> getOccupancyLevelTransactionsForCustomer(Customer customer, int status) {
		try {
			return whereCustomerAndStatus(customer, status).query();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return new ArrayList<OccupationLevelTransaction>();
	}

	/**
	 * Number of the customer's transactions with that export status; 0 on failure.
	 */
	public int getOccupationLevelTransactionNo(Customer customer, int status) {
		try {
			return (int) whereCustomerAndStatus(customer, status).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Removes the customer's rows with that status in one delete statement.
	 */
	public void deleteOccupationLevelTransactions(Customer customer, int status) throws SQLException {
		DeleteBuilder<OccupationLevelTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("customer_id", customer).and().eq("exportStatus", status);
		deleteBuilder.delete();
		// The delete bypasses the cached objects, so the cache is cleared to stop deleted rows
		// being served from it.
		clearObjectCache();
	}
}
