/*
 * Covers the settings screen from the password dialog on the login screen to Save, the connection
 * test and the encrypted database export. storeWebUser supplies the PDA settings password that the
 * dialog checks. enterSettingsPassword and startSettings open the screens, and every test then
 * reads its results back from the DatabaseHelper singleton, the toasts or the next started
 * activity. The export test captures the file written to MediaStore through DownloadsProvider and
 * decrypts it with a key derived from the typed password. tearDown releases the database after
 * each test.
 */
package abs.la.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.la.R;
import abs.la.StandInServerRule;
import abs.la.dao.DevicePreferences;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ExportDatabaseDialog;
import abs.la.host.StandInServer;
import abs.la.util.Utils;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The settings job: the password dialog on the login screen, the tabs, Save, and the admin tab's
 * encrypted export.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The device's Downloads collection: one new file, the exported one. */
    public static class DownloadsProvider extends ContentProvider {
        /**
         * A fixed content Uri: every insert returns it, and the export test registers an output
         * stream under it to capture what the app writes.
         */
        static final Uri FILE = Uri.parse(MediaStore.Files.getContentUri("external") + "/1");

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns FILE for every insert, whatever the Uri or values, so the export's write
            // always lands in the registered stream.
            return FILE;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The export only inserts and writes, so the remaining operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        DatabaseHelper.getInstance().releaseHelper();
    }

    /**
     * Stores web user 1 with the given password; the settings dialog accepts only that password
     * (1234 opens edit mode, 4321 is refused).
     */
    private static void storeWebUser(String pdaSettingsPassword) {
        WebUser webUser = new WebUser();
        webUser.setWebUserId(1);
        webUser.setPdaSettingsPassword(pdaSettingsPassword);
        DatabaseHelper.getInstance().getWebUserDbManager().create(webUser);
    }

    /** Opens the password dialog from the login menu, picks edit mode and presses OK. */
    private static LogInActivity enterSettingsPassword(String password) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Clicking the menu item only schedules the dialog fragment, so pending transactions are
        // run before the fragment list is read. get(0) relies on the dialog being the only
        // fragment.
        shadowOf(login).clickMenuItem(R.id.menuSettings);
        login.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((android.app.DialogFragment) login.getFragmentManager().getFragments().get(0)).getDialog();
        // Edit mode is chosen before OK, so a right password opens the settings for editing.
        dialog.findViewById(R.id.radioEditMode).performClick();
        ((EditText) dialog.findViewById(R.id.passwordSettings)).setText(password);
        dialog.findViewById(R.id.btnQYes).performClick();
        return login;
    }

    private static SettingsActivity startSettings(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idles the main looper so that work posted during creation has run before the test reads
        // or changes views.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static SettingsActivity startSettingsForEditing() {
        // Opens the settings directly in edit mode, skipping the password dialog.
        return startSettings(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT));
    }

    @Test
    public void savedSettingsReachTheStoredRowAndTheLoginScreen() {
        storeWebUser("1234");
        DevicePreferences stored = new DevicePreferences();
        stored.setUhfTagReaderType(SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.ORCA50));
        stored.setBarcodeReaderType(SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.MBA5));
        stored.setReceiveFromLaundry(DevicePreferences.RL_SINGLE_DN_PER_SCAN);
        stored.setBarcodeReaderTypeDN(SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.TSL1153));
        stored.setBlueToothDeviceAddress("00:11:22:33:44:55");
        stored.setAntennaPower(20);
        stored.setDownloadStockRotationInfo(DevicePreferences.DOWN_STOCK_ROTATION_ALWAYS);
        stored.setPhysicalKeyboard(true);
        stored.setStockCountScan(true);
        // The row is stored before Save to show that Save keeps these values. The screen only
        // displays them, and the asserts below expect the same codes and values.
        DatabaseHelper.getInstance().getDevicePreferencesDbManager().createOrUpdate(stored);

        LogInActivity login = enterSettingsPassword("1234");
        // A right password finishes the login screen and starts SettingsActivity.
        assertTrue(login.isFinishing());
        Intent toSettings = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());

        SettingsActivity settings = startSettings(toSettings);
        ((Switch) settings.findViewById(R.id.switchCustomURL)).setChecked(true);
        ((EditText) settings.findViewById(R.id.editHostIP)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.editPort)).setText("8080");
        // Saving with a custom URL stores the host and the port field, with 8080 read back as a
        // number.
        shadowOf(settings).clickMenuItem(R.id.action_saveSettings);

        DevicePreferences saved = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
        assertEquals("127.0.0.1", saved.getHostIP());
        assertEquals(8080, saved.getPortNumber());
        // what the device tab only shows is kept
        assertEquals(4, saved.getUhfTagReaderType());
        assertEquals(6, saved.getBarcodeReaderType());
        assertEquals(3, saved.getBarcodeReaderTypeDN());
        assertEquals("00:11:22:33:44:55", saved.getBlueToothDeviceAddress());
        assertEquals(20, saved.getAntennaPower());
        assertEquals(DevicePreferences.DOWN_STOCK_ROTATION_ALWAYS, saved.getDownloadStockRotationInfo());
        assertTrue(saved.isPhysicalKeyboard() && saved.isStockCountScan());

        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        // The extra tells the login screen that the save succeeded. Building LogInActivity from
        // this intent is what makes it show msgSettingsSaved.
        assertTrue(toLogin.getBooleanExtra(SettingsActivity.MSG_SAVED_SUCCESSFULLY, false));
        Robolectric.buildActivity(LogInActivity.class, toLogin).setup();
        assertEquals(settings.getString(R.string.msgSettingsSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordRefusesEditMode() {
        storeWebUser("1234");
        LogInActivity login = enterSettingsPassword("4321");
        // A refused password leaves the login screen open and starts nothing.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.msgInvalidPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesACustomUrlWithoutHost() {
        // No web user is stored here; the check for an empty host fails before anything is
        // written.
        SettingsActivity settings = startSettingsForEditing();
        ((Switch) settings.findViewById(R.id.switchCustomURL)).setChecked(true);
        ((EditText) settings.findViewById(R.id.editPort)).setText("8080");
        shadowOf(settings).clickMenuItem(R.id.action_saveSettings);

        assertEquals(settings.getString(R.string.msgEmptyHostIP), ShadowToast.getTextOfLatestToast());
        // A refused Save stores no preferences row and keeps the screen open.
        assertNull(DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void testConnectionAnswersOkOverRestAndSoap() throws Exception {
        // The server is created here instead of through the rule because the test needs its port
        // for the port field, and the finally block stops it.
        StandInServer server = new StandInServer(0);
        try {
            SettingsActivity settings = startSettingsForEditing();
            ((Switch) settings.findViewById(R.id.switchCustomURL)).setChecked(true);
            ((EditText) settings.findViewById(R.id.editHostIP)).setText("127.0.0.1");
            ((EditText) settings.findViewById(R.id.editPort)).setText(String.valueOf(server.getPort()));
            // Each pass flips switchWsType, first to REST (checked) and then to SOAP, and both
            // must answer with the connection-ok toast.
            for (boolean rest : new boolean[] {true, false}) {
                ((Switch) settings.findViewById(R.id.switchWsType)).setChecked(rest);
                // Clearing the toasts first means the wait below can only end on this pass's
                // answer.
                ShadowToast.reset();
                shadowOf(settings).clickMenuItem(R.id.action_testConnection);
                StandInServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(settings.getString(R.string.CODE_TEST_CONNECTION_OK), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void theBluetoothWarningOnSaveKeepsTheDatabase() throws Exception {
        storeWebUser("1234");
        SettingsActivity settings = startSettingsForEditing();
        ((Switch) settings.findViewById(R.id.switchMultiread)).setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.action_saveSettings);
        settings.getFragmentManager().executePendingTransactions();
        Dialog warning = ((android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("")).getDialog();
        assertEquals(settings.getString(R.string.msgWarningBluetoothDevice),
                ((TextView) warning.findViewById(R.id.txtMessageYesNo)).getText().toString());

        // After Yes, the stored web user is unchanged, no preferences row has been written and the
        // screen stays open.
        warning.findViewById(R.id.btnY).performClick();

        assertEquals("1234", DatabaseHelper.getInstance().getWebUserDbManager().getPDASettingsPassword());
        assertNull(DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void theExportedFileDecryptsToTheDatabaseFile() throws Exception {
        SettingsActivity settings = startSettingsForEditing();
        // AsyncTasks run at once on the calling thread, so the export finishes within the click
        // and the idle that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers DownloadsProvider under the MediaStore authority, so the export's insert goes
        // to it.
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        shadowOf(settings.getContentResolver()).registerOutputStream(DownloadsProvider.FILE, exported);

        settings.findViewById(R.id.btnExportDB).performClick();
        // The export dialog is a support-library fragment, so it is looked for in the support
        // fragment manager once pending transactions have run.
        settings.getSupportFragmentManager().executePendingTransactions();
        ExportDatabaseDialog dialog = null;
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments())
            if (fragment instanceof ExportDatabaseDialog)
                dialog = (ExportDatabaseDialog) fragment;
        ((EditText) dialog.getDialog().findViewById(R.id.etPassword)).setText("secret");
        // The export encrypts the database with a key taken from the typed password and writes it
        // into the captured stream.
        dialog.getDialog().findViewById(R.id.btnExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cipher cipher = Cipher.getInstance("AES");
        // The key comes from "secret" through Utils.fillStringWithChars with "0" and 10, encoded
        // as UTF-8. Cipher.getInstance("AES") uses the provider's default mode and padding.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Utils.fillStringWithChars("secret", "0", 10).getBytes("UTF-8"), "AES"));
        byte[] database = Files.readAllBytes(Paths.get(DatabaseHelper.getInstance().getReadableDatabase().getPath()));
        // The decrypted export must match the database file on disk byte for byte.
        assertArrayEquals(database, cipher.doFinal(exported.toByteArray()));
    }
}
