package abs.la.dao.rest;

/**
 * The sending device, carried by every upload request (WebServiceUtil.getRestMobileDeviceInfo).
 * Sent as JSON with the field names; only the setters are called.
 */
public class LAMobileDeviceInfoDTO {

    private String uuid;

    private String appVersion;

    private String dbVersion;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }
}
