package abs.la;

import abs.la.customize.BrandedCustomer;
import abs.la.customize.BrandedCustomerSettingsEnum;
import abs.la.dao.ConfigurationDTO;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DeliveryNote;
import abs.la.dao.DevicePreferences;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.tasks.results.InventoryDataResult;
import abs.la.webservice.AuthenticationCredentials;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.sql.SQLException;
import java.util.List;

/**
 * The application: holds the app-wide state that the screens read and write through its statics.
 */
public class LinenAssistantApp extends Application {

    private static final String TAG = LinenAssistantApp.class.getName();

    /** Path of the REST service on the server when no custom path is set. */
    public static final String DEFAULT_REST_PATH = "rest";
    /** Path of the SOAP service on the server when no custom path is set. */
    public static final String DEFAULT_SOAP_PATH = "soap";

    private static Context context;

    private static DevicePreferences devicePreferences;
    private static Customer lastCustomer;
    private static Customer lastPreparedCustomer;
    private static WebUser lastLoggedInWebUser;
    private static ConsumptionPoint lastSelectedConsumptionPoint;
    private static List<CustomerProduct> lastSelectedCustomerProducts;
    private static List<DeliveryNote> lastSelectedDeliveryNotes;
    private static ConsPointStatus lastConsPointStatus;
    private static InventoryDataResult lastInventoryDataResult;
    private static AuthenticationCredentials authenticationCredentials;
    private static boolean cameFromSelectSyncAction;
    /* read in a loop by the reader thread */
    private static volatile boolean scanningActivityClosed;
    private AsciiCommander commander;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A start begins with no user, customer or selection. The statics are cleared here as well
        // as by their initialisers, since a host may start the app more than once in one process.
        lastCustomer = null;
        lastPreparedCustomer = null;
        lastLoggedInWebUser = null;
        lastSelectedConsumptionPoint = null;
        lastSelectedCustomerProducts = null;
        lastSelectedDeliveryNotes = null;
        lastConsPointStatus = null;
        lastInventoryDataResult = null;
        authenticationCredentials = null;
        cameFromSelectSyncAction = false;
        scanningActivityClosed = false;
        DatabaseHelper.init(this);
        devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
    }

    public static Context getContext() {
        return context;
    }

    /** The TSL reader's commander, shared by every screen so they use one connection. */
    public AsciiCommander getCommander() {
        return commander;
    }

    public void setCommander(AsciiCommander commander) {
        this.commander = commander;
    }

    /**
     * The stored device preferences; the defaults when none are stored. Never null.
     */
    public static DevicePreferences getDevicePreferences() {
        if (devicePreferences == null) {
            devicePreferences = getDefaultDevicePreferences();
        }
        return devicePreferences;
    }

    private static DevicePreferences getDefaultDevicePreferences() {
        DevicePreferences preferences = new DevicePreferences();
        preferences.setRememberCredentialsAllowed(true);
        preferences.setHostIP(BrandedCustomerSettingsEnum.getUrl(BrandedCustomer.BRANDED_CUSTOMER));
        preferences.setPortNumber(BrandedCustomerSettingsEnum.getPort(BrandedCustomer.BRANDED_CUSTOMER));
        preferences.setSecureConnection(BrandedCustomerSettingsEnum.isSecured(BrandedCustomer.BRANDED_CUSTOMER));
        return preferences;
    }

    /**
     * Makes these the app's preferences and stores them.
     */
    public static void setDevicePreferences(DevicePreferences preferences) {
        devicePreferences = preferences;
        if (preferences != null) {
            DatabaseHelper.getInstance().getDevicePreferencesDbManager().createOrUpdate(preferences);
        }
    }

    /**
     * Path of the REST service: the custom path when one is set, else DEFAULT_REST_PATH.
     */
    public static String getWSPath() {
        DevicePreferences preferences = getDevicePreferences();
        return preferences.isCustomWebPath() ? preferences.getCustomPath() : DEFAULT_REST_PATH;
    }

    /**
     * Full URL of the SOAP service, from the connection settings.
     */
    public static String getWSDL_URL() {
        DevicePreferences preferences = getDevicePreferences();
        return getWSDL_URL(preferences.isSecureConnection(), preferences.getHostIP(), preferences.getPortNumber(),
                preferences.isCustomWebPath() ? preferences.getCustomPath() : null);
    }

    /**
     * Full URL of the SOAP service at that address; without a custom path, DEFAULT_SOAP_PATH.
     */
    public static String getWSDL_URL(boolean secure, String hostIP, int portNumber, String customPath) {
        return (secure ? "https" : "http") + "://" + hostIP + ":" + portNumber + "/"
                + (customPath != null ? customPath : DEFAULT_SOAP_PATH);
    }

    /**
     * True when the logged-in web user has the licensed module with that code.
     */
    public static boolean hasModule(String code) {
        return lastLoggedInWebUser != null && lastLoggedInWebUser.hasModule(code);
    }

    /**
     * The system setting of that name from the login data: true for "Y", "true" or "1"; false when
     * it is missing.
     */
    public static boolean getBooleanSystemSettingValue(String name) {
        try {
            ConfigurationDTO setting = DatabaseHelper.getInstance().getConfigurationDTODbManager().queryBuilder()
                    .where().eq(ConfigurationDTO.COLUMN_NAME_NAME, name).queryForFirst();
            if (setting != null && setting.getValue() != null) {
                String value = setting.getValue().trim();
                return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value);
            }
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * After a successful upload: stores the upload time on the uploaded customer (the prepared
     * customer, else the last one), in the database and on the customers held here.
     */
    public static void doActionsAfterUpload() throws SQLException {
        Customer uploaded = lastPreparedCustomer != null ? lastPreparedCustomer : lastCustomer;
        if (uploaded == null) {
            return;
        }
        long now = System.currentTimeMillis();
        uploaded.setTimestampLastUpload(now);
        if (lastCustomer != null && lastCustomer.getCustomerId() == uploaded.getCustomerId()) {
            lastCustomer.setTimestampLastUpload(now);
        }
        Customer stored = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(uploaded.getCustomerId());
        if (stored != null) {
            stored.setTimestampLastUpload(now);
            DatabaseHelper.getInstance().getCustomerDbManager().update(stored);
        }
    }

    /**
     * versionName of the app ("" when it cannot be read).
     */
    public static String retrieveApplicationVersion(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * versionName and versionCode, dotted: "1.0.1".
     */
    public static String retrieveInternalApplicationVersion(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info != null ? info.versionName + "." + info.versionCode : "0.0.0";
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static Customer getLastCustomer() {
        return lastCustomer;
    }

    public static void setLastCustomer(Customer customer) {
        lastCustomer = customer;
    }

    public static Customer getLastPreparedCustomer() {
        return lastPreparedCustomer;
    }

    public static void setLastPreparedCustomer(Customer customer) {
        lastPreparedCustomer = customer;
    }

    public static WebUser getLastLoggedInWebUser() {
        return lastLoggedInWebUser;
    }

    public static void setLastLoggedInWebUser(WebUser webUser) {
        lastLoggedInWebUser = webUser;
    }

    public static ConsumptionPoint getLastSelectedConsumptionPoint() {
        return lastSelectedConsumptionPoint;
    }

    public static void setLastSelectedConsumptionPoint(ConsumptionPoint consumptionPoint) {
        lastSelectedConsumptionPoint = consumptionPoint;
    }

    public static List<CustomerProduct> getLastSelectedCustomerProducts() {
        return lastSelectedCustomerProducts;
    }

    public static void setLastSelectedCustomerProducts(List<CustomerProduct> customerProducts) {
        lastSelectedCustomerProducts = customerProducts;
    }

    public static List<DeliveryNote> getLastSelectedDeliveryNotes() {
        return lastSelectedDeliveryNotes;
    }

    public static void setLastSelectedDeliveryNotes(List<DeliveryNote> deliveryNotes) {
        lastSelectedDeliveryNotes = deliveryNotes;
    }

    public static ConsPointStatus getLastConsPointStatus() {
        return lastConsPointStatus;
    }

    public static void setLastConsPointStatus(ConsPointStatus consPointStatus) {
        lastConsPointStatus = consPointStatus;
    }

    public static InventoryDataResult getLastInventoryDataResult() {
        return lastInventoryDataResult;
    }

    public static void setLastInventoryDataResult(InventoryDataResult inventoryDataResult) {
        lastInventoryDataResult = inventoryDataResult;
    }

    public static AuthenticationCredentials getAuthenticationCredentials() {
        return authenticationCredentials;
    }

    public static void setAuthenticationCredentials(AuthenticationCredentials credentials) {
        authenticationCredentials = credentials;
    }

    public static boolean isCameFromSelectSyncAction() {
        return cameFromSelectSyncAction;
    }

    public static void setCameFromSelectSyncAction(boolean came) {
        cameFromSelectSyncAction = came;
    }

    public static boolean isScanningActivityClosed() {
        return scanningActivityClosed;
    }

    public static void setScanningActivityClosed(boolean closed) {
        scanningActivityClosed = closed;
    }
}
