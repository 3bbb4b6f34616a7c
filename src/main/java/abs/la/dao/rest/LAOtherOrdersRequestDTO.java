package abs.la.dao.rest;

/**
 * REST body of customerRetrieveOtherOrdersLA: the counts (orders) of one customer, schedule and
 * day that were entered elsewhere. selectedDate is a day number as Utils.fromDateToLong gives it,
 * like a count transaction's RD on the wire.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LAOtherOrdersRequestDTO {

    private long customerID;

    private long webUserID;

    private long replenishmentScheduleID;

    private long selectedDate;

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public void setWebUserID(long webUserID) {
        this.webUserID = webUserID;
    }

    public void setReplenishmentScheduleID(long replenishmentScheduleID) {
        this.replenishmentScheduleID = replenishmentScheduleID;
    }

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
    }
}
