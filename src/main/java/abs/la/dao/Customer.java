/*
 * Holds one customer's row in the "Customer" table, mapped by ORMLite with CustomerDBManager as
 * its DAO, and each annotated field becomes a column named after the field. Apart from plain
 * getters and setters, the only logic is getCustomerAddressString, which joins the address parts
 * into one display line. The id comes from the server rather than the database, so it must be set
 * before the row is created.
 */
package abs.la.dao;

import abs.la.db.CustomerDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A customer (site served by the laundry) from the login data. The server id is the primary key,
 * referenced by CountTransaction. The counters and timestamps are kept by the app.
 */
@DatabaseTable(tableName = "Customer", daoClass = CustomerDBManager.class)
public class Customer implements Serializable {

	/**
	 * Not generated: ORMLite inserts whatever value is set, so a Customer built with the no-arg
	 * constructor and never given an id is stored under 0.
	 */
	@DatabaseField(id = true)
	private long customerId;

	@DatabaseField
	private String customerName;

	@DatabaseField
	private String address;

	@DatabaseField
	private String postalCode;

	@DatabaseField
	private String city;

	/**
	 * The flag fields are primitives, so a customer built with the no-arg constructor has every
	 * flag false until it is set.
	 */
	@DatabaseField
	private boolean inventoryYN;

	@DatabaseField
	private boolean reallocationYN;

	@DatabaseField
	private boolean stockCountYN;

	@DatabaseField
	private boolean sendToLaundryYN;

	@DatabaseField
	private boolean receiveFromLaundryYN;

	@DatabaseField
	private boolean recordOccupancyYN;

	/**
	 * The column takes this field's exact spelling, while the accessors spell it differently;
	 * renaming the field changes the column ORMLite reads and writes.
	 */
	@DatabaseField
	private boolean lastDownloadWIthDaysYN;

	/**
	 * The long fields from here on are primitives, so they start at 0 and ORMLite always writes a
	 * number for them, never null.
	 */
	@DatabaseField
	private long maxOrderQty;

	@DatabaseField
	private long lastCountTransactionNo;

	@DatabaseField
	private long lastScanTransactionNo;

	@DatabaseField
	private long lastOccupLevelNo;

	@DatabaseField
	private long lastProdSeqNo;

	@DatabaseField
	private long lastRetrievedNoIDCodes;

	@DatabaseField
	private long lastRetrievedNoOfDepartments;

	@DatabaseField
	private long lastRetrievedNoOfProducts;

	@DatabaseField
	private long lastRetrievedNoPLPD;

	@DatabaseField
	private long replSchedCount;

	@DatabaseField
	private long lastDeliveryNotesNo;

	@DatabaseField
	private long lastDeliveredIDCodesNo;

	@DatabaseField
	private long timestampLastDownload;

	@DatabaseField
	private long timestampLastUpload;

	public Customer() {
	}

	/**
	 * Holds only the id, which is all ORMLite writes to a foreign key column.
	 */
	public Customer(long customerId) {
		// Every other field stays at its default, so passing this object to update would overwrite
		// the stored name, address, flags and counters with null, false and 0.
		this.customerId = customerId;
	}

	/**
	 * Address on one line: "address, postalCode city", leaving out empty parts.
	 */
	public String getCustomerAddressString() {
		// Builds left to right so that the comma can depend on what came before: address "Main 1",
		// postal code "1234" and city "Town" give "Main 1, 1234 Town".
		StringBuilder sb = new StringBuilder();
		if (address != null && !address.isEmpty()) {
			sb.append(address);
		}
		// A missing part becomes "" before joining, and trim removes the lone space that is left:
		// postal code "1234" with a null city gives "1234 " and then "1234", and both null give "
		// " and then "", so the place is skipped.
		String place = ((postalCode != null ? postalCode : "") + " " + (city != null ? city : "")).trim();
		if (!place.isEmpty()) {
			// The separator goes in only when an address was appended, so city "Town" with no
			// address gives "Town" rather than ", Town".
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(place);
		}
		// With every part null or empty the result is an empty string, never null.
		return sb.toString();
	}

	public long getCustomerId() {
		return customerId;
	}

	/**
	 * ORMLite updates by id, so changing the id of a loaded object makes a later update target a
	 * different row.
	 */
	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public boolean isInventoryYN() {
		return inventoryYN;
	}

	public void setInventoryYN(boolean inventoryYN) {
		this.inventoryYN = inventoryYN;
	}

	public boolean isReallocationYN() {
		return reallocationYN;
	}

	public void setReallocationYN(boolean reallocationYN) {
		this.reallocationYN = reallocationYN;
	}

	public boolean isStockCountYN() {
		return stockCountYN;
	}

	public void setStockCountYN(boolean stockCountYN) {
		this.stockCountYN = stockCountYN;
	}

	public boolean isSendToLaundryYN() {
		return sendToLaundryYN;
	}

	public void setSendToLaundryYN(boolean sendToLaundryYN) {
		this.sendToLaundryYN = sendToLaundryYN;
	}

	public boolean isReceiveFromLaundryYN() {
		return receiveFromLaundryYN;
	}

	public void setReceiveFromLaundryYN(boolean receiveFromLaundryYN) {
		this.receiveFromLaundryYN = receiveFromLaundryYN;
	}

	public boolean isRecordOccupancyYN() {
		return recordOccupancyYN;
	}

	public void setRecordOccupancyYN(boolean recordOccupancyYN) {
		this.recordOccupancyYN = recordOccupancyYN;
	}

	public boolean isLastDownloadWithDaysYN() {
		return lastDownloadWIthDaysYN;
	}

	public void setLastDownloadWithDaysYN(boolean lastDownloadWIthDaysYN) {
		this.lastDownloadWIthDaysYN = lastDownloadWIthDaysYN;
	}

	public long getMaxOrderQty() {
		return maxOrderQty;
	}

	public void setMaxOrderQty(long maxOrderQty) {
		this.maxOrderQty = maxOrderQty;
	}

	public long getLastCountTransactionNo() {
		return lastCountTransactionNo;
	}

	public void setLastCountTransactionNo(long lastCountTransactionNo) {
		this.lastCountTransactionNo = lastCountTransactionNo;
	}

	public long getLastScanTransactionNo() {
		return lastScanTransactionNo;
	}

	public void setLastScanTransactionNo(long lastScanTransactionNo) {
		this.lastScanTransactionNo = lastScanTransactionNo;
	}

	public long getLastOccupLevelNo() {
		return lastOccupLevelNo;
	}

	public void setLastOccupLevelNo(long lastOccupLevelNo) {
		this.lastOccupLevelNo = lastOccupLevelNo;
	}

	public long getLastProdSeqNo() {
		return lastProdSeqNo;
	}

	public void setLastProdSeqNo(long lastProdSeqNo) {
		this.lastProdSeqNo = lastProdSeqNo;
	}

	public long getLastRetrievedNoIDCodes() {
		return lastRetrievedNoIDCodes;
	}

	public void setLastRetrievedNoIDCodes(long lastRetrievedNoIDCodes) {
		this.lastRetrievedNoIDCodes = lastRetrievedNoIDCodes;
	}

	public long getLastRetrievedNoOfDepartments() {
		return lastRetrievedNoOfDepartments;
	}

	public void setLastRetrievedNoOfDepartments(long lastRetrievedNoOfDepartments) {
		this.lastRetrievedNoOfDepartments = lastRetrievedNoOfDepartments;
	}

	public long getLastRetrievedNoOfProducts() {
		return lastRetrievedNoOfProducts;
	}

	public void setLastRetrievedNoOfProducts(long lastRetrievedNoOfProducts) {
		this.lastRetrievedNoOfProducts = lastRetrievedNoOfProducts;
	}

	public long getLastRetrievedNoPLPD() {
		return lastRetrievedNoPLPD;
	}

	public void setLastRetrievedNoPLPD(long lastRetrievedNoPLPD) {
		this.lastRetrievedNoPLPD = lastRetrievedNoPLPD;
	}

	public long getReplSchedCount() {
		return replSchedCount;
	}

	public void setReplSchedCount(long replSchedCount) {
		this.replSchedCount = replSchedCount;
	}

	public long getLastDeliveryNotesNo() {
		return lastDeliveryNotesNo;
	}

	public void setLastDeliveryNotesNo(long lastDeliveryNotesNo) {
		this.lastDeliveryNotesNo = lastDeliveryNotesNo;
	}

	public long getLastDeliveredIDCodesNo() {
		return lastDeliveredIDCodesNo;
	}

	public void setLastDeliveredIDCodesNo(long lastDeliveredIDCodesNo) {
		this.lastDeliveredIDCodesNo = lastDeliveredIDCodesNo;
	}

	public long getTimestampLastDownload() {
		return timestampLastDownload;
	}

	public void setTimestampLastDownload(long timestampLastDownload) {
		this.timestampLastDownload = timestampLastDownload;
	}

	public long getTimestampLastUpload() {
		return timestampLastUpload;
	}

	public void setTimestampLastUpload(long timestampLastUpload) {
		this.timestampLastUpload = timestampLastUpload;
	}
}
