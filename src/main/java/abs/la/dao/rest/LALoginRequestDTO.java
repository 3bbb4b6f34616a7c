package abs.la.dao.rest;

/**
 * REST body of loginWebUserAndRetrieveData, the values of the SOAP login's arguments: deviceId (arg1,
 * the settings' uuid), username (arg2), password as ABSCripto.encryptPassword gives it (arg3),
 * deviceSerial (arg4, Utils.getDeviceId), and the app version.
 * Sent as JSON with the field names; the SOAP re-login reads them back (DownloadLoginDataWebService).
 */
public class LALoginRequestDTO {

    private String deviceId;

    private String username;

    private String password;

    private String deviceSerial;

    private String appVersion;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }
}
