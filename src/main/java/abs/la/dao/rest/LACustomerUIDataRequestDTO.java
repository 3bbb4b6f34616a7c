package abs.la.dao.rest;

/**
 * REST body of customerRetrieveUIDataLA.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LACustomerUIDataRequestDTO {

    private String appVersion;

    private long webUserID;

    private long customerID;

    private boolean downloadStockRotation;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setWebUserID(long webUserID) {
        this.webUserID = webUserID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public void setDownloadStockRotation(boolean downloadStockRotation) {
        this.downloadStockRotation = downloadStockRotation;
    }
}
