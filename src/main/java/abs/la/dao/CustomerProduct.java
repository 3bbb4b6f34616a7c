/*
 * Maps one customer product to the "CustomerProduct" table through ORMLite with
 * CustomerProductDBManager as its DAO, and also carries counting state in fields that ORMLite
 * ignores. The customer is a foreign reference, so the table keeps only its id in customer_id.
 * copyCustomerProduct is the one method with logic: it makes a second instance with the same
 * product id, flags it as a copy and flags the source as already copied.
 */
package abs.la.dao;

import abs.la.db.CustomerProductDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product (article, size, finishing method) of a customer. The server id is the primary key;
 * the "unknown product" row of a customer uses -customerId. The fields without DatabaseField hold
 * the state of a product in a counting screen and are filled by the raw queries of
 * CustomerProductDBManager.
 */
@DatabaseTable(tableName = "CustomerProduct", daoClass = CustomerProductDBManager.class)
public class CustomerProduct implements Serializable {

	/**
	 * Set by the caller, never generated; copies made by copyCustomerProduct share this value, so
	 * saving a copy writes to the same row as its source.
	 */
	@DatabaseField(id = true)
	private long customerProductId;

	/**
	 * Only the Customer's id is written. Because auto-refresh is not enabled, a product loaded by
	 * ORMLite has a Customer with only customerId filled, so its name and flags read as null and
	 * false until that Customer is refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField
	private long productId;

	@DatabaseField
	private long sizeId;

	@DatabaseField
	private long finishingMethodId;

	@DatabaseField
	private String productCode;

	@DatabaseField
	private String sizeCode;

	@DatabaseField
	private String finMethodCode;

	@DatabaseField
	private String productDescription;

	@DatabaseField
	private String sizeDescription;

	@DatabaseField
	private String finMethodDescription;

	@DatabaseField
	private long typeOfMerchandise;

	@DatabaseField
	private long sizeSequenceNr;

	/* "Y" or "N" */
	@DatabaseField(columnName = "IsUniquelyCodedYN")
	private String uniquelyCodedYN;

	/* "Y" or "N" */
	@DatabaseField
	private String onSiteInventory;

	/* read as 0/1 by the raw queries, so never null */
	@DatabaseField(canBeNull = false)
	private boolean occupancyRelated;

	/**
	 * Objects loaded with queryForId or queryForAll carry 0 and false in all of these fields,
	 * since ORMLite neither reads nor writes them.
	 */
	private long quantity;
	private int normStockQty;
	private int standardDeliveryQty;
	private int orderingMethod;
	private boolean extralessYN;
	private long countTimestamp;
	private boolean counted;
	/**
	 * copyCustomerProduct does not carry over currentlyCounted, scanned, currentlyScanned or
	 * added, so a copy starts with all four false.
	 */
	private boolean currentlyCounted;
	private boolean scanned;
	private boolean currentlyScanned;
	private boolean added;
	/**
	 * Set to true only on the objects that copyCustomerProduct returns, or through setCopy; the
	 * source is marked through alreadyCopied instead.
	 */
	private boolean copy;
	private boolean alreadyCopied;

	public CustomerProduct() {
	}

	/**
	 * Leaves customer null, so creating a row from this object stores an empty customer_id unless
	 * setCustomer is called first.
	 */
	public CustomerProduct(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	/**
	 * Returns a copy of this product marked as copy, and marks this one as already copied.
	 */
	public CustomerProduct copyCustomerProduct() {
		// The copy is built with the same primary key, so it is a second in-memory instance of the
		// same row rather than a new row.
		CustomerProduct product = new CustomerProduct(customerProductId);
		// The Customer object itself is shared, not duplicated, so a change made to it through
		// either product is seen by both.
		product.customer = customer;
		product.productId = productId;
		product.sizeId = sizeId;
		product.finishingMethodId = finishingMethodId;
		product.productCode = productCode;
		product.sizeCode = sizeCode;
		product.finMethodCode = finMethodCode;
		product.productDescription = productDescription;
		product.sizeDescription = sizeDescription;
		product.finMethodDescription = finMethodDescription;
		product.typeOfMerchandise = typeOfMerchandise;
		product.sizeSequenceNr = sizeSequenceNr;
		product.uniquelyCodedYN = uniquelyCodedYN;
		product.onSiteInventory = onSiteInventory;
		product.occupancyRelated = occupancyRelated;
		// Quantities and counting state up to counted are taken over, so the copy starts from the
		// source's current count.
		product.quantity = quantity;
		product.normStockQty = normStockQty;
		product.standardDeliveryQty = standardDeliveryQty;
		product.orderingMethod = orderingMethod;
		product.extralessYN = extralessYN;
		product.countTimestamp = countTimestamp;
		product.counted = counted;
		// Calling the method twice returns two separate copies, while this object simply stays
		// marked as already copied.
		product.copy = true;
		// A side effect on the receiver: this object changes even if the returned copy is
		// discarded.
		alreadyCopied = true;
		return product;
	}

	public long getCustomerProductId() {
		return customerProductId;
	}

	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSizeId() {
		return sizeId;
	}

	public void setSizeId(long sizeId) {
		this.sizeId = sizeId;
	}

	public long getFinishingMethodId() {
		return finishingMethodId;
	}

	public void setFinishingMethodId(long finishingMethodId) {
		this.finishingMethodId = finishingMethodId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinMethodCode() {
		return finMethodCode;
	}

	public void setFinMethodCode(String finMethodCode) {
		this.finMethodCode = finMethodCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public String getFinMethodDescription() {
		return finMethodDescription;
	}

	public void setFinMethodDescription(String finMethodDescription) {
		this.finMethodDescription = finMethodDescription;
	}

	public long getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(long typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public long getSizeSequenceNr() {
		return sizeSequenceNr;
	}

	public void setSizeSequenceNr(long sizeSequenceNr) {
		this.sizeSequenceNr = sizeSequenceNr;
	}

	/**
	 * "Y" or "N", despite the name.
	 */
	public String isUniquelyCodedYN() {
		return uniquelyCodedYN;
	}

	public void setUniquelyCodedYN(String uniquelyCodedYN) {
		this.uniquelyCodedYN = uniquelyCodedYN;
	}

	/**
	 * "Y" or "N", despite the name.
	 */
	public String isOnSiteInventory() {
		return onSiteInventory;
	}

	public void setOnSiteInventory(String onSiteInventory) {
		this.onSiteInventory = onSiteInventory;
	}

	public boolean isOccupancyRelated() {
		return occupancyRelated;
	}

	public void setOccupancyRelated(boolean occupancyRelated) {
		this.occupancyRelated = occupancyRelated;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public int getNormStockQty() {
		return normStockQty;
	}

	public void setNormStockQty(int normStockQty) {
		this.normStockQty = normStockQty;
	}

	public int getStandardDeliveryQty() {
		return standardDeliveryQty;
	}

	public void setStandardDeliveryQty(int standardDeliveryQty) {
		this.standardDeliveryQty = standardDeliveryQty;
	}

	public int getOrderingMethod() {
		return orderingMethod;
	}

	public void setOrderingMethod(int orderingMethod) {
		this.orderingMethod = orderingMethod;
	}

	public boolean isExtralessYN() {
		return extralessYN;
	}

	public void setExtralessYN(boolean extralessYN) {
		this.extralessYN = extralessYN;
	}

	public long getCountTimestamp() {
		return countTimestamp;
	}

	public void setCountTimestamp(long countTimestamp) {
		this.countTimestamp = countTimestamp;
	}

	public boolean isCounted() {
		return counted;
	}

	public void setCounted(boolean counted) {
		this.counted = counted;
	}

	public boolean isCurrentlyCounted() {
		return currentlyCounted;
	}

	public void setCurrentlyCounted(boolean currentlyCounted) {
		this.currentlyCounted = currentlyCounted;
	}

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public boolean isCurrentlyScanned() {
		return currentlyScanned;
	}

	public void setCurrentlyScanned(boolean currentlyScanned) {
		this.currentlyScanned = currentlyScanned;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public boolean isAlreadyCopied() {
		return alreadyCopied;
	}

	public void setAlreadyCopied(boolean alreadyCopied) {
		this.alreadyCopied = alreadyCopied;
	}
}
