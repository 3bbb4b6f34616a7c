package abs.la.reading;

/**
 * What UIContainer keeps for one ID code: the customer product and the number of days (may be
 * null).
 */
public class UIProductInfoHolder {

    private final Long    customerProductId;
    private final Integer nrOfDays;

    public UIProductInfoHolder(Long customerProductId, Integer nrOfDays) {
        this.customerProductId = customerProductId;
        this.nrOfDays = nrOfDays;
    }

    public Long getCustomerProductId() {
        return customerProductId;
    }

    public Integer getNrOfDays() {
        return nrOfDays;
    }
}
