package abs.la.dao.rest;

/**
 * REST body of customerRetrieveProductsDataLA.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LACustomerProductRequestDTO {

    private String appVersion;

    private long webUserID;

    private long customerID;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setWebUserID(long webUserID) {
        this.webUserID = webUserID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }
}
