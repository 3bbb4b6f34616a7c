/*
 * Plain holder, not mapped to a table, for one row of a stock rotation list: the product's ids and
 * descriptions, the two quantities, its count position and a flag. It has only a no-argument
 * constructor and setters, so its producer fills the fields one by one and readers use the
 * getters. Any field left unset keeps the Java default of 0, null or false.
 */
package abs.la.dao;

/**
 * A product at a consumption point with the number of scanned items younger (underQty) and not
 * younger (overQty) than the chosen number of days. Filled by
 * CustomerProductDBManager.getStockRotationProducts.
 */
public class StockRotationProduct {

	private long customerProductId;
	private long productId;
	private String productDescription;
	private String sizeDescription;
	private String finMethodDescription;
	/**
	 * Together with overQty it splits the scanned items of the product at the day limit; for
	 * example, 3 items younger than the limit and 5 not younger give underQty 3 and overQty 5, 8
	 * in all.
	 */
	private float underQty;
	private float overQty;
	private long countSequenceNr;
	/**
	 * False unless the producer sets it.
	 */
	private boolean existInConsProd;

	public StockRotationProduct() {
	}

	public long getCustomerProductId() {
		return customerProductId;
	}

	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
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

	public float getUnderQty() {
		return underQty;
	}

	public void setUnderQty(float underQty) {
		this.underQty = underQty;
	}

	public float getOverQty() {
		return overQty;
	}

	public void setOverQty(float overQty) {
		this.overQty = overQty;
	}

	public long getCountSequenceNr() {
		return countSequenceNr;
	}

	public void setCountSequenceNr(long countSequenceNr) {
		this.countSequenceNr = countSequenceNr;
	}

	public boolean isExistInConsProd() {
		return existInConsProd;
	}

	public void setExistInConsProd(boolean existInConsProd) {
		this.existInConsProd = existInConsProd;
	}
}
