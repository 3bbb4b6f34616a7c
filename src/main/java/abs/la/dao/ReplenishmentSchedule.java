package abs.la.dao;

import abs.la.db.ReplenishmentScheduleDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A replenishment schedule of a customer (replenishmenttype 0: stock count/replenishment, 1:
 * allocation). The server id is the primary key, referenced by CountTransaction. The fields
 * without DatabaseField describe the schedule as chosen in a screen; repScheduleDays comes with the
 * download and is stored in the RepScheduleDay table.
 */
@DatabaseTable(tableName = "ReplenishmentSchedule", daoClass = ReplenishmentScheduleDBManager.class)
public class ReplenishmentSchedule implements Serializable {

	@DatabaseField(id = true, columnName = "replenishmentschedule_id")
	private long replenishmentScheduleId;

	@DatabaseField
	private String description;

	@DatabaseField(columnName = "replenishmenttype")
	private int replenishmentType;

	@DatabaseField(foreign = true, columnName = "customer_id")
	private Customer customer;

	private List<RepScheduleDay> repScheduleDays;

	private Date selectedDate;

	/* Calendar day of week */
	private int selectedDayForReplenishment;

	private boolean notRealReplenishment;

	/* Calendar day of week of the delivery that belongs to the count day */
	private int countDeliveryDay;

	private String orderDeadline;

	public ReplenishmentSchedule() {
	}

	public ReplenishmentSchedule(long replenishmentScheduleId) {
		this.replenishmentScheduleId = replenishmentScheduleId;
	}

	public long getReplenishmentScheduleId() {
		return replenishmentScheduleId;
	}

	public void setReplenishmentScheduleId(long replenishmentScheduleId) {
		this.replenishmentScheduleId = replenishmentScheduleId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getReplenishmentType() {
		return replenishmentType;
	}

	public void setReplenishmentType(int replenishmentType) {
		this.replenishmentType = replenishmentType;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<RepScheduleDay> getRepScheduleDays() {
		return repScheduleDays;
	}

	public void setRepScheduleDays(List<RepScheduleDay> repScheduleDays) {
		this.repScheduleDays = repScheduleDays;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	public int getSelectedDayForReplenishment() {
		return selectedDayForReplenishment;
	}

	public void setSelectedDayForReplenishment(int selectedDayForReplenishment) {
		this.selectedDayForReplenishment = selectedDayForReplenishment;
	}

	public boolean isNotRealReplenishment() {
		return notRealReplenishment;
	}

	public void setNotRealReplenishment(boolean notRealReplenishment) {
		this.notRealReplenishment = notRealReplenishment;
	}

	public int getCountDeliveryDay() {
		return countDeliveryDay;
	}

	public void setCountDeliveryDay(int countDeliveryDay) {
		this.countDeliveryDay = countDeliveryDay;
	}

	public String getOrderDeadline() {
		return orderDeadline;
	}

	public void setOrderDeadline(String orderDeadline) {
		this.orderDeadline = orderDeadline;
	}
}
