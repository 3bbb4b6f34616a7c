package abs.la.dao.rest;

/**
 * REST body of customerRetrieveDepartmentDataLA.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LADepartmentRequestDTO {

    private long customerID;

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }
}
