package abs.la.dao.rest;

/**
 * REST body of customerRetrieveReplSchedDataLA.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LACustomerReplSchRequestDTO {

    private long customerID;

    private long webUserID;

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public void setWebUserID(long webUserID) {
        this.webUserID = webUserID;
    }
}
