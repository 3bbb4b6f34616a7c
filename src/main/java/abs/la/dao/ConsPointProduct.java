/*
 * ORMLite row linking a consumption point, a customer product and a customer, with the product's
 * count sequence and ordering method. It also holds three sets of seven day-numbered quantities:
 * norm stock, standard delivery and maximum order. The three foreign fields are stored as id
 * columns. Of the day quantities, only the maximum order has an accessor here, through the
 * Calendar day lookup.
 */
package abs.la.dao;

import abs.la.db.ConsPointProductDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product assigned to a consumption point, with its count sequence, ordering method and the
 * per-day quantities. Day columns are numbered as Calendar.DAY_OF_WEEK: 1 = Sunday ... 7 =
 * Saturday. A null day quantity means the product is not counted/delivered on that day.
 */
@DatabaseTable(tableName = "ConsPointProduct", daoClass = ConsPointProductDBManager.class)
public class ConsPointProduct {

	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Stored as the point's id in consumptionpoint_id.
	 */
	@DatabaseField(foreign = true, columnName = "consumptionpoint_id")
	private ConsumptionPoint consPoint;

	@DatabaseField(foreign = true, columnName = "customerproduct_id")
	private CustomerProduct customerProduct;

	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	@DatabaseField
	private long countSequenceNumber;

	@DatabaseField(columnName = "orderingmethod")
	private int orderingMethod;

	/**
	 * Norm stock per day; the suffix is the Calendar day number.
	 */
	@DatabaseField
	private Integer normstockqty1;
	@DatabaseField
	private Integer normstockqty2;
	@DatabaseField
	private Integer normstockqty3;
	@DatabaseField
	private Integer normstockqty4;
	@DatabaseField
	private Integer normstockqty5;
	@DatabaseField
	private Integer normstockqty6;
	@DatabaseField
	private Integer normstockqty7;

	/**
	 * Standard delivery quantity per day, numbered the same way.
	 */
	@DatabaseField
	private Integer delStdQty1;
	@DatabaseField
	private Integer delStdQty2;
	@DatabaseField
	private Integer delStdQty3;
	@DatabaseField
	private Integer delStdQty4;
	@DatabaseField
	private Integer delStdQty5;
	@DatabaseField
	private Integer delStdQty6;
	@DatabaseField
	private Integer delStdQty7;

	/**
	 * Long rather than Integer, so null can stand for no limit.
	 */
	@DatabaseField
	private Long maxOrderQty1;
	@DatabaseField
	private Long maxOrderQty2;
	@DatabaseField
	private Long maxOrderQty3;
	@DatabaseField
	private Long maxOrderQty4;
	@DatabaseField
	private Long maxOrderQty5;
	@DatabaseField
	private Long maxOrderQty6;
	@DatabaseField
	private Long maxOrderQty7;

	/**
	 * No-argument constructor needed by ORMLite.
	 */
	public ConsPointProduct() {
	}

	/**
	 * Maximum order quantity for a Calendar day of week (1 = Sunday ... 7 = Saturday); null means
	 * no limit.
	 */
	public Long getMaxOrderQuantityForDayNumber(int calendarDay) {
		// Maps the day number directly to its column. For example, Calendar.MONDAY (2) returns
		// maxOrderQty2. Values outside 1 to 7 fall to the default and return null, which is
		// indistinguishable from a day with no limit.
		switch (calendarDay) {
		case 1:
			return maxOrderQty1;
		case 2:
			return maxOrderQty2;
		case 3:
			return maxOrderQty3;
		case 4:
			return maxOrderQty4;
		case 5:
			return maxOrderQty5;
		case 6:
			return maxOrderQty6;
		case 7:
			return maxOrderQty7;
		default:
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public ConsumptionPoint getConsPoint() {
		return consPoint;
	}

	public void setConsPoint(ConsumptionPoint consPoint) {
		this.consPoint = consPoint;
	}

	public CustomerProduct getCustomerProduct() {
		return customerProduct;
	}

	public void setCustomerProduct(CustomerProduct customerProduct) {
		this.customerProduct = customerProduct;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getCountSequenceNumber() {
		return countSequenceNumber;
	}

	public void setCountSequenceNumber(long countSequenceNumber) {
		this.countSequenceNumber = countSequenceNumber;
	}

	public int getOrderingMethod() {
		return orderingMethod;
	}

	public void setOrderingMethod(int orderingMethod) {
		this.orderingMethod = orderingMethod;
	}
}
