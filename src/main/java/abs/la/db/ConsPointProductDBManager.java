package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the ConsPointProduct table: the products assigned to a consumption point, with their
 * count sequence and per-day quantities.
 */
public class ConsPointProductDBManager extends LaBaseDaoImpl<ConsPointProduct, Long> {

	private static final String TAG = ConsPointProductDBManager.class.getName();

	public ConsPointProductDBManager(ConnectionSource connectionSource, Class<ConsPointProduct> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The customer's assignments; an empty list on failure.
	 */
	public List<ConsPointProduct> getConsPointProductsForCustomer(Customer customer) {
		try {
			return queryForEq("customer_id", customer);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return new ArrayList<ConsPointProduct>();
	}

	/**
	 * The assignment of that product to that point, or null (also on failure).
	 */
	public ConsPointProduct getConsPointProductForCustomerProduct(long consumptionPointId, long customerProductId) {
		try {
			return queryBuilder().where().eq("consumptionpoint_id", consumptionPointId)
					.and().eq("customerproduct_id", customerProductId).queryForFirst();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Stores the list order as the count sequence (1, 2, ...) of the products assigned to the
	 * point. Products not assigned to it are skipped.
	 */
	public void updateSequenceNumbers(List<CustomerProduct> products, long consumptionPointId) throws SQLException {
		int sequence = 0;
		for (CustomerProduct product : products) {
			UpdateBuilder<ConsPointProduct, Long> updateBuilder = updateBuilder();
			updateBuilder.updateColumnValue("countSequenceNumber", ++sequence);
			updateBuilder.where().eq("consumptionpoint_id", consumptionPointId)
					.and().eq("customerproduct_id", product.getCustomerProductId());
			updateBuilder.update();
		}
		// The rows were changed outside the cached objects.
		clearObjectCache();
	}
}
