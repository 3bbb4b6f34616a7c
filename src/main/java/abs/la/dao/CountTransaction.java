/*
 * Stores one stock-count entry as an ORMLite row and also serves as a Gson object with short JSON
 * keys, where id-only placeholder fields stand in for the foreign references. To prepare entries
 * for Gson, populateRestCountTransaction copies the referenced ids into the placeholders and
 * converts the requested delivery date. It keeps the raw date in a transient field that
 * setOriginalDeliveryDate later restores, so the two must run in that order on the same objects.
 * For entries whose placeholder ids are already filled, filterAndSaveOtherCountTransaction drops
 * those matching a stored row and stores the rest as exported. It then adds a consumption point
 * status for the selected day wherever one is not yet stored.
 */
package abs.la.dao;

import abs.la.LinenAssistantApp;
import abs.la.db.CountTransactionDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The daoClass makes ORMLite build CountTransactionDBManager for this table, which the static
 * methods below obtain through DatabaseHelper.
 */
@DatabaseTable(tableName = "CountTransaction", daoClass = CountTransactionDBManager.class)
public class CountTransaction implements Serializable{

	public static final String TAG = CountTransaction.class.getName();
	
	/**
	 * Values for exportStatus; every entry stored by filterAndSaveOtherCountTransaction gets
	 * STATUS_EXPORTED.
	 */
	public static final int STATUS_NEW = 0;
	public static final int STATUS_EXPORTED = 1;
	
	/**
	 * Column names used in the annotations below and available for queries. The transaction type
	 * and export status names equal their field names, which ORMLite uses as the column name when
	 * columnName is not given, so renaming those fields changes their columns.
	 */
	public static final String COLUMN_NAME_CUSTOMER = "customer_id";
	public static final String COLUMN_NAME_CONSUMPTIONPOINT = "consumptionpoint_id";
	public static final String COLUMN_NAME_CUSTOMERPRODUCT = "customerproduct_id";
	public static final String COLUMN_NAME_REPLENISHMENTSCHEDULE = "replenishmentschedule_id";
	public static final String COLUMN_NAME_REQUESTED_DELIVERY_DATE = "requestedDelDate";//dateTime
	public static final String COLUMN_NAME_TRANSACTIONTYPE = "transactionType";
	public static final String COLUMN_NAME_TRANSACTIONTIMESTAMP = "transactionTimestamp";
	public static final String COLUMN_NAME_EXPORT_STATUS = "exportStatus";
	
	/* internal ID in database */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, canBeNull = false, dataType = DataType.LONG)
	private long id;  /* 8 bytes */
	
	/**
	 * Stored as the customer id, with rows removed when the customer is deleted. The column is not
	 * null, so a customer must be set before insert. foreignAutoRefresh loads the full Customer
	 * when a row is read.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName= COLUMN_NAME_CUSTOMER, columnDefinition = "long references Customer(customerId) on delete cascade")
	private Customer customer; /* 8 bytes */

	/**
	 * Optional; when it is null, the matching and the placeholder fill both use -1 as its id.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName= COLUMN_NAME_CONSUMPTIONPOINT, columnDefinition = "long references ConsumptionPoint(consumptionPointId) on delete cascade")
	private ConsumptionPoint consumptionPoint; /* 8 bytes */
	
	/**
	 * A plain id column, not a foreign reference, so it is compared by value when incoming entries
	 * are matched against stored rows.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CUSTOMERPRODUCT, dataType = DataType.LONG)
	@SerializedName(value = "CP")
	private long customerProductId; /* 8 bytes */
	
	@DatabaseField(canBeNull = true, dataType= DataType.LONG)
	@SerializedName(value ="FCI")
	private long fromConsPointId;/* 8 bytes */
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	@SerializedName(value = "EQ")
	private long enteredQuantity; /* 8 bytes */
	
	@DatabaseField(canBeNull = true, dataType= DataType.LONG)
	@SerializedName(value ="SQ")
	private long scannedQuantity; /* 8 bytes */
	
	/**
	 * Kept as text, unlike the other quantities, so it can hold null.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	@SerializedName(value = "OS")
	private String overruleStandardDelQty;

	@DatabaseField(canBeNull = true, dataType= DataType.LONG)
	@SerializedName(value ="NS")
	private long normStockQty;/* 8 bytes */
	
	@DatabaseField(canBeNull = true, dataType= DataType.LONG)
	@SerializedName(value ="SD")
	private long standardDelivQty;/* 8 bytes */
	
	/**
	 * Treated as epoch milliseconds, since it is passed to new Date. populateRestCountTransaction
	 * rewrites it in place through Utils.fromDateToLong, and filterAndSaveOtherCountTransaction
	 * sets it to midnight of the selected date.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_REQUESTED_DELIVERY_DATE, dataType = DataType.LONG)
	@SerializedName(value ="RD")
	private long requestedDelDate; /* 8 bytes*/

	/**
	 * Read by createConsumptionPointStatuses: type 9 gives the new status value 4, and any other
	 * type gives 3.
	 */
	@DatabaseField(canBeNull = false, dataType= DataType.SHORT)
	@SerializedName(value ="TT")
	private short transactionType; /* 2 bytes */
	
	@DatabaseField(canBeNull = true, columnName= COLUMN_NAME_TRANSACTIONTIMESTAMP, dataType = DataType.LONG)
	@SerializedName(value ="TS")
	private long transactionTimestamp; /* 8 bytes*/
	
	/**
	 * Holds STATUS_NEW or STATUS_EXPORTED; it has no short JSON key.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
 	private int exportStatus;
	
	/**
	 * Optional; its id goes to the RI placeholder, or -1 when there is none.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName= COLUMN_NAME_REPLENISHMENTSCHEDULE, columnDefinition = "long references ReplenishmentSchedule(replenishmentschedule_id) on delete cascade")
	private ReplenishmentSchedule replenishmentSchedule;
	
	//Temporary objects for Gson
	@SerializedName("RI")
	private long replenishmentScheduleTemp;//replenishmentScheduleId
	
	/**
	 * None of the three placeholders is a database column, so they stay 0 on rows loaded from the
	 * table and are filled only by populateRestCountTransaction or by Gson.
	 */
	@SerializedName("CI")
	private long consumptionPointIDTemp;
	
	/**
	 * Compared with the stored row's customer id when matching, and used to build the Customer
	 * placeholder for entries that get stored.
	 */
	@SerializedName("CU")
	private long customerIDTemp;
	

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public long getCustomerProductId() {
		return customerProductId;
	}
	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}
	public long getFromConsPointId() {
		return fromConsPointId;
	}
	public void setFromConsPointId(long fromConsPointId) {
		this.fromConsPointId = fromConsPointId;
	}
	public long getEnteredQuantity() {
		return enteredQuantity;
	}
	public void setEnteredQuantity(long enteredQuantity) {
		this.enteredQuantity = enteredQuantity;
	}
	public long getScannedQuantity() {
		return scannedQuantity;
	}
	public void setScannedQuantity(long scannedQuantity) {
		this.scannedQuantity = scannedQuantity;
	}
	public String getOverruleStandardDelQty() {
		return overruleStandardDelQty;
	}
	public void setOverruleStandardDelQty(String overruleStandardDelQty) {
		this.overruleStandardDelQty = overruleStandardDelQty;
	}
	public long getNormStockQty() {
		return normStockQty;
	}
	public void setNormStockQty(long normStockQty) {
		this.normStockQty = normStockQty;
	}
	public long getStandardDelivQty() {
		return standardDelivQty;
	}
	public void setStandardDelivQty(long standardDelivQty) {
		this.standardDelivQty = standardDelivQty;
	}
	public long getRequestedDelDate() {
		return requestedDelDate;
	}
	public void setRequestedDelDate(long requestedDelDate) {
		this.requestedDelDate = requestedDelDate;
	}
	public short getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(short transactionType) {
		this.transactionType = transactionType;
	}
	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}
	public void setTransactionTimestamp(long timestamp) {
		this.transactionTimestamp = timestamp;
	}
	public int getExportStatus() {
		return exportStatus;
	}
	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}
	
	public ReplenishmentSchedule getReplenishmentSchedule() {
		return replenishmentSchedule;
	}
	public void setReplenishmentSchedule(ReplenishmentSchedule replenishmentSchedule) {
		this.replenishmentSchedule = replenishmentSchedule;
	}
	
	public long getConsumptionPointIDTemp() {
		return consumptionPointIDTemp;
	}
	public void setConsumptionPointIDTemp(long consumptionPointIDTemp) {
		this.consumptionPointIDTemp = consumptionPointIDTemp;
	}
	/**
	 * For each entry, copies the ids of the customer, consumption point and replenishment schedule
	 * into the placeholders, using -1 for a missing reference. It then saves requestedDelDate in
	 * originalRequestedDelDate before overwriting it with Utils.fromDateToLong of the same
	 * instant. A second call on the same list would save the already converted date as the
	 * original.
	 */
	public static void populateRestCountTransaction(List<CountTransaction> transactionList) {
		for(CountTransaction countTransaction : transactionList){
			countTransaction.customerIDTemp = countTransaction.getCustomer() != null ? countTransaction.getCustomer().getCustomerId() : -1;
			countTransaction.consumptionPointIDTemp = countTransaction.getConsumptionPoint() != null ? countTransaction.getConsumptionPoint().getConsumptionPointId() : -1;
			countTransaction.replenishmentScheduleTemp = countTransaction.getReplenishmentSchedule() != null ? countTransaction.getReplenishmentSchedule().getReplenishmentScheduleId() : -1;
			countTransaction.originalRequestedDelDate=countTransaction.getRequestedDelDate();
			countTransaction.setRequestedDelDate(Utils.fromDateToLong(new Date(countTransaction.getRequestedDelDate())));
		}
	}
	
	/**
	 * Puts back the dates saved by populateRestCountTransaction; on an entry that method never
	 * touched, requestedDelDate becomes 0, the default of the transient field.
	 */
	public static void setOriginalDeliveryDate(List<CountTransaction> countTransactions){
		for (CountTransaction countTransaction : countTransactions) {
			countTransaction.setRequestedDelDate(countTransaction.originalRequestedDelDate);
		}
	}
	
	/**
	 * Compares each incoming entry with the stored rows by customer id, customer product id and
	 * consumption point id, using -1 on both sides when there is no consumption point. A matched
	 * stored row is removed from the working list, so it can match only one incoming entry. For
	 * example, two incoming entries for customer 5, product 12 and no consumption point, checked
	 * against one such stored row, leave the second entry unmatched, so it is stored. A stored row
	 * without a customer never matches.
	 */
	public static void filterAndSaveOtherCountTransaction(List<CountTransaction> otherCountTransactionTempList, long selectedDate) {	
		
		List<CountTransaction> nonPresentRecords = new ArrayList<CountTransaction>();
		boolean isPresent = false;
		
		// The stored rows are loaded once; iterator.remove changes only this in-memory list, not
		// the table.
		CountTransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getCountTransactionDbManager();
		List<CountTransaction> countTransactionList = transactionDBManager.queryForAll();
		for(CountTransaction countTransaction : otherCountTransactionTempList){
			isPresent = false;
			if(!countTransactionList.isEmpty()){
			  Iterator<CountTransaction> iterator = countTransactionList.iterator();
				while(iterator.hasNext()){
					CountTransaction countTransactionTemp = iterator.next();
					
					if (countTransactionTemp.getCustomer() != null && countTransaction.customerIDTemp == countTransactionTemp.getCustomer().getCustomerId() &&
						countTransaction.getCustomerProductId() == countTransactionTemp.getCustomerProductId() &&
					    countTransaction.consumptionPointIDTemp == (countTransactionTemp.getConsumptionPoint() != null ? countTransactionTemp.getConsumptionPoint().getConsumptionPointId() : -1)) {
						
						iterator.remove();
						isPresent = true;
						break;
					}
				}
			}
				
			// An unmatched entry gets placeholder Customer and ConsumptionPoint objects built from
			// its ids, so the foreign columns are written with those ids. An entry without a
			// consumption point gets one built from -1, not null.
			if(!isPresent){
				countTransaction.setConsumptionPoint(new ConsumptionPoint(countTransaction.consumptionPointIDTemp));
				countTransaction.setCustomer(new Customer(countTransaction.customerIDTemp));
				countTransaction.setRequestedDelDate(Utils.getDateAtMidnightTimestamp(Utils.fromLongToDate(selectedDate).getTime()));
				countTransaction.setExportStatus(STATUS_EXPORTED);
				nonPresentRecords.add(countTransaction);
			}
		}
		
		filterAndCreateConsumptionPointStatuses(selectedDate, nonPresentRecords);
	}
	/**
	 * Batch-inserts the unmatched entries, then keeps one entry per run of consecutive equal
	 * consumption point ids. For example, ids 3, 3, 7, 3 keep the first 3, the 7 and the last 3.
	 * Because the tracker starts at 0, a first entry whose id is 0 is not kept. An empty list does
	 * nothing.
	 */
	private static void filterAndCreateConsumptionPointStatuses(long selectedDate, List<CountTransaction> nonPresentRecords) {
		if (!nonPresentRecords.isEmpty()) {
			DatabaseHelper.getInstance().getCountTransactionDbManager().createListOfRecordsInBatch(nonPresentRecords);

			List<CountTransaction> recordsForStatuses = new ArrayList<CountTransaction>();
			long consPointId = 0;
			for (CountTransaction countTransaction : nonPresentRecords) {
				if (countTransaction.consumptionPointIDTemp != consPointId) {
					recordsForStatuses.add(countTransaction);
				}
				consPointId = countTransaction.getConsumptionPointIDTemp();
			}

			createConsumptionPointStatuses(selectedDate, recordsForStatuses);
		}
	}
	/**
	 * For each kept entry, looks up a status for its consumption point at midnight of
	 * selectedDate. Only when none is stored does it build one for the last customer, with
	 * transaction type 2 and the current time as the transaction date. All new statuses are
	 * inserted in one batch, and none are inserted if the list ends up empty.
	 */
	private static void createConsumptionPointStatuses(long selectedDate, List<CountTransaction> recordsForStatuses) {
		List<ConsPointStatus> listConsPointStatus = new ArrayList<ConsPointStatus>();
		for (CountTransaction countTransaction : recordsForStatuses) {
			final ConsumptionPoint consPoint = new ConsumptionPoint(countTransaction.consumptionPointIDTemp);
			// The same midnight value on every pass; it is also stored as the new status's
			// selected date.
			long date = Utils.getDateAtMidnightTimestamp(Utils.fromLongToDate(selectedDate).getTime());
			if (DatabaseHelper.getInstance().getConsPointStatusDbManager().getConsPointStatusByDate(consPoint, date) == null) {
				ConsPointStatus consPointStatus = new ConsPointStatus();
				consPointStatus.setCustomer(LinenAssistantApp.getLastCustomer());
				consPointStatus.setConsPointId(consPoint.getConsumptionPointId());
				consPointStatus.setTransactionType(2L);
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				if (countTransaction.getTransactionType() == 9) {
					consPointStatus.setStatus(4L);
				} else {
					consPointStatus.setStatus(3L);
				}
				consPointStatus.setSelectedDate(Utils.getDateAtMidnightTimestamp(Utils.fromLongToDate(selectedDate).getTime()));
				listConsPointStatus.add(consPointStatus);
			}
		}
		
		if(!listConsPointStatus.isEmpty()){
			DatabaseHelper.getInstance().getConsPointStatusDbManager().createListOfRecordsInBatch(listConsPointStatus);
		}
	}
	
	/**
	 * Transient, so Java serialization and Gson's default settings skip it. It only carries the
	 * pre-conversion date from populateRestCountTransaction to setOriginalDeliveryDate.
	 */
	private transient long originalRequestedDelDate;
	
}
