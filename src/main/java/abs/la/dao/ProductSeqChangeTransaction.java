package abs.la.dao;

import abs.la.LaLog;
import abs.la.db.DatabaseHelper;
import abs.la.db.ProductSeqChangeTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Records that the product order (count sequence) of a consumption point was changed on the
 * device. exportStatus as in CountTransaction (0 new, 1 exported).
 */
@DatabaseTable(tableName = "ProductSeqChangeTransaction", daoClass = ProductSeqChangeTransactionDBManager.class)
public class ProductSeqChangeTransaction {

	public static final String TAG = ProductSeqChangeTransaction.class.getName();

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField(foreign = true, columnName = "consumptionPointId")
	private ConsumptionPoint consumptionPoint;

	@DatabaseField
	private long transactionTimestamp;

	@DatabaseField
	private int exportStatus;

	//Temporary values for Gson, filled by populateRestProductSeqChangeTransactions
	private long customerIDTemp;
	private long consumptionPointIDTemp;
	/* customer product ids of the point in their new count order */
	private List<Long> customerProductIDs;

	public ProductSeqChangeTransaction() {
	}

	/**
	 * Prepares transactions for sending: copies the linked ids into the temporary fields and adds
	 * the point's products in their stored count order.
	 */
	public static void populateRestProductSeqChangeTransactions(List<ProductSeqChangeTransaction> transactions) {
		for (ProductSeqChangeTransaction transaction : transactions) {
			transaction.customerIDTemp = transaction.getCustomer() != null ? transaction.getCustomer().getCustomerId() : -1;
			transaction.consumptionPointIDTemp = transaction.getConsumptionPoint() != null ? transaction.getConsumptionPoint().getConsumptionPointId() : -1;
			transaction.customerProductIDs = new ArrayList<Long>();
			try {
				List<ConsPointProduct> consPointProducts = DatabaseHelper.getInstance().getConsPointProductDbManager().queryBuilder()
						.orderBy("countSequenceNumber", true)
						.where().eq("consumptionpoint_id", transaction.consumptionPointIDTemp)
						.query();
				for (ConsPointProduct consPointProduct : consPointProducts) {
					if (consPointProduct.getCustomerProduct() != null) {
						transaction.customerProductIDs.add(consPointProduct.getCustomerProduct().getCustomerProductId());
					}
				}
			} catch (java.sql.SQLException e) {
				LaLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	public long getId() {
		return id;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ConsumptionPoint getConsumptionPoint() {
		return consumptionPoint;
	}

	public void setConsumptionPoint(ConsumptionPoint consumptionPoint) {
		this.consumptionPoint = consumptionPoint;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public List<Long> getCustomerProductIDs() {
		return customerProductIDs;
	}
}
