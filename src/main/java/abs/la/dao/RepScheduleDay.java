package abs.la.dao;

import abs.la.db.RepScheduleDayDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A count day of a replenishment schedule: dayId and deliveryDayId are Calendar days of week
 * (1 = Sunday ... 7 = Saturday); orderdeadline is the time of day ("HH:mm") until which orders of
 * that count day are accepted.
 */
@DatabaseTable(tableName = "RepScheduleDay", daoClass = RepScheduleDayDBManager.class)
public class RepScheduleDay implements Serializable {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(foreign = true, columnName = "replenishmentschedule_id")
	private ReplenishmentSchedule replenishmentSchedule;

	@DatabaseField
	private int dayId;

	@DatabaseField
	private int deliveryDayId;

	@DatabaseField(columnName = "orderdeadline")
	private String orderDeadline;

	public RepScheduleDay() {
	}

	public long getId() {
		return id;
	}

	public ReplenishmentSchedule getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

	public void setReplenishmentSchedule(ReplenishmentSchedule replenishmentSchedule) {
		this.replenishmentSchedule = replenishmentSchedule;
	}

	public int getDayId() {
		return dayId;
	}

	public void setDayId(int dayId) {
		this.dayId = dayId;
	}

	public int getDeliveryDayId() {
		return deliveryDayId;
	}

	public void setDeliveryDayId(int deliveryDayId) {
		this.deliveryDayId = deliveryDayId;
	}

	public String getOrderDeadline() {
		return orderDeadline;
	}

	public void setOrderDeadline(String orderDeadline) {
		this.orderDeadline = orderDeadline;
	}
}
