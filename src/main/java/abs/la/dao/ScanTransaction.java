package abs.la.dao;

import abs.la.db.ScanTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One scanned ID code (EPC or barcode) of a product at a consumption point. transactionType 1 =
 * inventory, 2 = stock count; days is the age of the item, used by stock rotation. exportStatus as
 * in CountTransaction (0 new, 1 exported).
 */
@DatabaseTable(tableName = "ScanTransaction", daoClass = ScanTransactionDBManager.class)
public class ScanTransaction {

	public static final String COLUMN_NAME_CUSTOMER = "customer_id";
	public static final String COLUMN_NAME_CONSUMPTIONPOINT = "consumptionpoint_id";
	public static final String COLUMN_NAME_CUSTOMERPRODUCT = "customerProductId";

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private String idCode;

	@DatabaseField(columnName = COLUMN_NAME_CUSTOMERPRODUCT)
	private long customerProductId;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_NAME_CONSUMPTIONPOINT)
	private ConsumptionPoint consumptionPoint;

	@DatabaseField(foreign = true, columnName = COLUMN_NAME_CUSTOMER)
	private Customer customer;

	@DatabaseField
	private short transactionType;

	@DatabaseField
	private Integer days;

	@DatabaseField
	private long scanTimestamp;

	@DatabaseField
	private int exportStatus;

	//Temporary ids for Gson, filled by populateAndGetRestScanTransactions
	private long consumptionPointIDTemp;
	private long customerIDTemp;

	public ScanTransaction() {
	}

	/**
	 * Prepares scans for sending: copies the linked ids into the temporary id fields and keeps one
	 * scan per ID code and transaction type, the last one of the list. The given list is left as
	 * it is.
	 */
	public static List<ScanTransaction> populateAndGetRestScanTransactions(List<ScanTransaction> scanTransactions) {
		Map<String, ScanTransaction> lastScans = new LinkedHashMap<String, ScanTransaction>();
		for (ScanTransaction scanTransaction : scanTransactions) {
			scanTransaction.customerIDTemp = scanTransaction.getCustomer() != null ? scanTransaction.getCustomer().getCustomerId() : -1;
			scanTransaction.consumptionPointIDTemp = scanTransaction.getConsumptionPoint() != null ? scanTransaction.getConsumptionPoint().getConsumptionPointId() : -1;
			String key = scanTransaction.getIdCode() + "|" + scanTransaction.getTransactionType();
			lastScans.remove(key);
			lastScans.put(key, scanTransaction);
		}
		return new ArrayList<ScanTransaction>(lastScans.values());
	}

	public long getId() {
		return id;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getCustomerProductId() {
		return customerProductId;
	}

	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	public ConsumptionPoint getConsumptionPoint() {
		return consumptionPoint;
	}

	public void setConsumptionPoint(ConsumptionPoint consumptionPoint) {
		this.consumptionPoint = consumptionPoint;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public short getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(short transactionType) {
		this.transactionType = transactionType;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public long getConsumptionPointIDTemp() {
		return consumptionPointIDTemp;
	}

	public long getCustomerIDTemp() {
		return customerIDTemp;
	}
}
