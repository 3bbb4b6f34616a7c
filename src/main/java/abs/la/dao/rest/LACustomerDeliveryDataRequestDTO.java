package abs.la.dao.rest;

/**
 * REST body of customerRetrieveDeliveryDataLA.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LACustomerDeliveryDataRequestDTO {

    private long customerID;

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }
}
