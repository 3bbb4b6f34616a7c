package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ProductSeqChangeTransaction;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the ProductSeqChangeTransaction table: marks that the product order of a consumption
 * point changed. "status" is the exportStatus (0 not uploaded, 1 uploaded).
 */
public class ProductSeqChangeTransactionDBManager extends LaBaseDaoImpl<ProductSeqChangeTransaction, Long> {

	private static final String TAG = ProductSeqChangeTransactionDBManager.class.getName();

	public ProductSeqChangeTransactionDBManager(ConnectionSource connectionSource, Class<ProductSeqChangeTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private Where<ProductSeqChangeTransaction, Long> whereCustomerAndStatus(Customer customer, int status) throws SQLException {
		return queryBuilder().where().eq("customer_id", customer).and().eq("exportStatus", status);
	}

	/**
	 * The customer's change transaction of that point with that export status, or null.
	 */
	public ProductSeqChangeTransaction getProdSeqTransactionsForDepartment(Customer customer, ConsumptionPoint consumptionPoint, int status) throws SQLException {
		return whereCustomerAndStatus(customer, status).and().eq("consumptionPointId", consumptionPoint).queryForFirst();
	}

	public List<ProductSeqChangeTransaction> getProductChangeSeqTransactions(Customer customer, int status) {
		try {
			return whereCustomerAndStatus(customer, status).query();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return new ArrayList<ProductSeqChangeTransaction>();
	}

	/**
	 * Number of the customer's change transactions with that export status; 0 on failure.
	 */
	public int getProductSeqChangeTransactionNo(Customer customer, int status) {
		try {
			return (int) whereCustomerAndStatus(customer, status).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	public void deleteProductSeqChangeTransactions(Customer customer, int status) throws SQLException {
		DeleteBuilder<ProductSeqChangeTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("customer_id", customer).and().eq("exportStatus", status);
		deleteBuilder.delete();
		clearObjectCache();
	}
}
