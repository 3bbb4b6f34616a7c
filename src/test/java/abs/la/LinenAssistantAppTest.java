/*
 * Checks the state that LinenAssistantApp keeps in or reads from the database: the default
 * preferences, preferences coming back after a restart, the upload timestamp, and modules and
 * system settings. The database helper is released after each test. restartApp clears the cached
 * preferences before running onCreate again, so a test that restarts can only pass if the values
 * come back from storage rather than from memory.
 */
package abs.la;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import abs.la.dao.ConfigurationDTO;
import abs.la.dao.Customer;
import abs.la.dao.DevicePreferences;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's state that comes from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class LinenAssistantAppTest {

    @After
    public void tearDown() {
        DatabaseHelper.getInstance().releaseHelper();
    }

    /** Starts the app again on the same database file, as after a restart. */
    private static void restartApp() {
        // Without this the cached object would answer the assertions and the reload would go
        // untested.
        LinenAssistantApp.setDevicePreferences(null);
        DatabaseHelper.getInstance().releaseHelper();
        ((LinenAssistantApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void aFreshInstallHasDefaultPreferences() {
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();

        assertNotNull(preferences);
        assertTrue(preferences.isRememberCredentialsAllowed());
        // With nothing stored, the default SOAP URL points at localhost:8080 and the REST path is
        // "rest".
        assertEquals("http://localhost:8080/soap", LinenAssistantApp.getWSDL_URL());
        assertEquals("rest", LinenAssistantApp.getWSPath());
    }

    @Test
    public void storedPreferencesComeBackAfterARestart() {
        DevicePreferences preferences = new DevicePreferences();
        preferences.setHostIP("laundry-server");
        preferences.setPortNumber(8443);
        preferences.setSecureConnection(true);
        preferences.setCustomWebPath(true);
        preferences.setCustomPath("la/ws");
        LinenAssistantApp.setDevicePreferences(preferences);

        restartApp();

        assertEquals("la/ws", LinenAssistantApp.getWSPath());
        // The URL is put together from the parts set above: https from the secure flag, then the
        // host, the port and the custom path.
        assertEquals("https://laundry-server:8443/la/ws", LinenAssistantApp.getWSDL_URL());
    }

    @Test
    public void uploadTimeIsStoredOnTheUploadedCustomer() throws Exception {
        DatabaseHelper.getInstance().getCustomerDbManager().create(new Customer(5));
        // A second Customer object with the same id as the stored row; the assertion expects the
        // stored row itself to get the timestamp.
        LinenAssistantApp.setLastPreparedCustomer(new Customer(5));

        LinenAssistantApp.doActionsAfterUpload();

        // Clearing the object cache makes queryForId read the row again instead of returning the
        // cached object, so the check sees what was written.
        DatabaseHelper.getInstance().getCustomerDbManager().clearObjectCache();
        assertTrue(DatabaseHelper.getInstance().getCustomerDbManager().queryForId(5L).getTimestampLastUpload() > 0);
    }

    @Test
    public void modulesAndSystemSettingsComeFromTheLoginData() {
        // Both are false before any login data or configuration row exists.
        assertFalse(LinenAssistantApp.hasModule("SHIPMENTCHECKSCAN"));
        assertFalse(LinenAssistantApp.getBooleanSystemSettingValue("ALLOCATEFUTUREDATES"));

        WebUser webUser = new WebUser();
        webUser.setModules("SHIPMENTCHECKSCAN,LASAEXTENDEDORDERING");
        LinenAssistantApp.setLastLoggedInWebUser(webUser);
        DatabaseHelper.getInstance().getConfigurationDTODbManager().create(new ConfigurationDTO("ALLOCATEFUTUREDATES", "Y"));

        // The module is the second name in the comma-separated list, so the whole list must be
        // searched, not only its first entry.
        assertTrue(LinenAssistantApp.hasModule("LASAEXTENDEDORDERING"));
        // The setting reads as true from a stored ConfigurationDTO whose value is "Y".
        assertTrue(LinenAssistantApp.getBooleanSystemSettingValue("ALLOCATEFUTUREDATES"));
    }
}
