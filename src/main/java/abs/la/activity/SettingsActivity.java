/*
 * Hosts the settings screen as four swipeable tabs: preferences, connection, device and admin
 * tasks. Each tab fragment copies its inputs into this activity's fields through
 * setValuesForActivity, so every path that reads those fields first asks the fragments to push
 * their values. Save runs validation and the Bluetooth check, then maps the fields onto a
 * DevicePreferences record, stores it through DatabaseHelper and publishes it to
 * LinenAssistantApp. Test connection saves the form first, then calls the REST or the SOAP check.
 * Save, cancel and Back all finish this activity and open LogInActivity. Reader hardware is
 * connected in onStart, and the ORCA status flag is released in onPause.
 */
package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.ActivityScreenAdminTasksFragment;
import abs.la.activity.adapters.ActivityScreenConnectionFragment;
import abs.la.activity.adapters.ActivityScreenDeviceFragment;
import abs.la.activity.adapters.ActivityScreenPreferencesFragment;
import abs.la.activity.adapters.SettingsActivityTabsAdapter;
import abs.la.customize.BrandedCustomerSettingsEnum;
import abs.la.dao.BlueToothDevice;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.QuestionYesNoDialog;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.reading.MBA5InitTask;
import abs.la.util.CustomToast;
import abs.la.util.DeviceUuidFactory;
import abs.la.util.ExportDatabaseTask;
import abs.la.util.Utils;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservice.OnAsyncTaskCompleteListener;
import abs.la.webservices.TestConnectionWebService;
import abs.la.webservices.rest.TestConnectionWs;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.module.interaction.ModuleConnector;
import com.nativec.tools.ModuleManager;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.ReaderSetting;
import com.rscja.deviceapi.RFIDWithUHFUART;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;

/**
 * The fields below hold a copy of whatever the tab fragments last pushed; nothing here reads the
 * widgets directly. The yes/no listener is wired to actionYes, which empties every database table.
 */
public class SettingsActivity extends FragmentActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener {

    private static final String TAG = SettingsActivity.class.getName();

    //ref for parameters
    public static final int ACCESS_MODE_VIEW = 1;
    /**
     * onPrepareOptionsMenu compares accessMode only against ACCESS_MODE_VIEW, so EDIT or any other
     * value leaves save and cancel visible.
     */
    public static final int ACCESS_MODE_EDIT = 2;

    /**
     * Intent extra key read in onCreate. If the extras exist but lack this key, Bundle.getInt
     * yields 0, which is not VIEW, so the save and cancel items stay visible.
     */
    public static final String PARAM_ACCESS_MODE = "PARAM_ACCESS_MODE";
    /**
     * Extra put on the login intent, always as true, and only when openLoginAsNewTask is reached
     * from a successful save.
     */
    public static final String MSG_SAVED_SUCCESSFULLY = "MSG_SAVED_SUCCESSFULLY";

    /**
     * determines whether the Activity is for view or edit options
     */
    private int accessMode = ACCESS_MODE_VIEW;

    /**
     * Staged value copied unchanged into DevicePreferences.setDebugMode by mapViewToObject.
     */
    private boolean debugMode;

    /**
     * ORCA50 makes openLoginAsNewTask store antenna power and sound while the connector is
     * connected. ORCA50 and MBA5 are the only tag reader types exempt from the Bluetooth device
     * requirement in hasBluetoothDevice.
     */
    private UHFTagReaderType uhfTagReaderType = UHFTagReaderType.NONE;

    /**
     * value that determines the intensity of the antenna
     */
    private int antennaPower = 30;

    /**
     * device used to read the bar.code
     */
    private BarcodeReaderType barcodeReaderType = SettingsActivity.BarcodeReaderType.NONE;

    /**
     * whether a sound is played as notification
     */
    private boolean soundNotification;

    /**
     * Cannot be saved together with scanProductFmSize. When true, hasBluetoothDevice demands a
     * paired device for tag reader types other than ORCA50 and MBA5.
     */
    private boolean multiread;

    /**
     * device to scan barcodes when using multiread option for scanning
     */
    private BlueToothDevice blueToothDevice;

    /**
     * This field and the flags and ints that follow are plain staging copies. mapViewToObject
     * stores each through the DevicePreferences setter of the matching name, with no range check
     * in this class.
     */
    private boolean autoDownloadUpload;

    private boolean rememberCredentialsAllowed;

    private boolean productSequenceChangesAllowed;

    private boolean showNormStockLevel;

    private boolean scanProductFmSize;

    /**
     * Stored as-is by setOrderChoice. Like confirmOrders, downloadStockRotationInfo and
     * receiveFromLaundry, it is an int whose accepted values are not checked here.
     */
    private int orderChoice;

    private int confirmOrders;

    private int downloadStockRotationInfo;

    private int receiveFromLaundry;

    private boolean showStandardDeliveryQty;

    /**
     * Encoded with the same BarcodeReaderType code table as barcodeReaderType, but
     * validateDevicePreferences never checks it for a Bluetooth device.
     */
    private BarcodeReaderType barcodeReaderTypeDN = BarcodeReaderType.NONE;

    private boolean physicalKeyboard;

    private boolean stockCountScan;

    /**
     * Created in onResume rather than onCreate and kept across pauses. callSoapTestConnectionWs
     * depends on it already existing.
     */
    private AsyncTaskManager taskManager;
    
    /**
     * Staged value stored by setAutoSync in mapViewToObject.
     */
    private boolean autoSync;

    /**
     * Device Preferences loaded from database
     */
    private DevicePreferences devicePreferences;

    public ReaderSetting mReaderSetting = ReaderSetting.newInstance();


    //tab adapter
    SettingsActivityTabsAdapter tabsAdapter;
    /**
     * Page positions 0 to 3 match the action bar tabs one to one. The casts in
     * validateDevicePreferences, callTestWebService and the fragment getters rely on that order.
     */
    ViewPager mViewPager;


    /**
     * Host and port stay as typed text. The port is parsed only when needed: in mapViewToObject,
     * which falls back to -999, and in callSoapTestConnectionWs.
     */
    private String txtHost;
    private String txtPort;
    /**
     * Enables txtCustomPath. Validation requires a non-blank path only when this is true, and the
     * SOAP test receives null as the path when it is false.
     */
    private boolean customPath;
    private String txtCustomPath;
    private boolean isSecure;
    /**
     * When false, mapViewToObject ignores txtHost and txtPort and stores the
     * BrandedCustomerSettingsEnum values for "RFL". Validation checks host and port only when it
     * is true.
     */
    private boolean customURL;
    private boolean restWebService;

    /**
     * stableTime and stableCount are only set and read through their accessors; mapViewToObject
     * does not copy them into DevicePreferences.
     */
    private int stableTime;
    private int stableCount;

    /**
     * Result of the last successful connectCom call in onStart. onPause resets the module's status
     * flag only when this is true.
     */
    private boolean orcaConnected;

    /**
     * Static, so the connection outlives this activity instance; openLoginAsNewTask checks
     * isConnected on it before leaving.
     */
    public static ModuleConnector connector = new ReaderConnector();

    /**
     * Filled in onStart by initOrcaRFIDReader and returned by getORCAReader. It stays null if the
     * helper lookup throws on the first start.
     */
    public RFIDReaderHelper mReaderHelper;
    /**
     * Filled in onStart by initMBA5Reader and returned by getMBA5Reader. It is null when
     * getInstance throws.
     */
    private RFIDWithUHFUART mMBA5Reader;

    /**
     * The two switches below define the stored codes, -1 to 5; the declaration order plays no part
     * in them.
     */
    public enum UHFTagReaderType {
        NONE, TSL1128, TSL1153, TSL1166, EMRKP00603, ORCA50, MBA5;

        /**
         * These codes are stored through DevicePreferences, so existing values must keep their
         * meaning. TSL1128 encodes as 0, and NONE as -1, which codeToObject reads back as NONE.
         */
        public static int objectToCode(UHFTagReaderType type) {
            // Switching on an enum dereferences it, so a null type throws NullPointerException
            // here. That happens if setUhfTagReaderType(null) was called before mapViewToObject.
            switch (type) {
                case NONE:
                    return -1;
                case TSL1153:
                    return 1;
                case TSL1166:
                    return 2;
                case EMRKP00603:
                    return 3;
                case ORCA50:
                    return 4;
                case MBA5:
                    return 5;
                default:
                    return 0;
            }
        }

        /**
         * Code 0 decodes to TSL1128. Any code outside 0 to 5, such as NONE's -1, decodes to NONE.
         */
        public static UHFTagReaderType codeToObject(int code) {
            UHFTagReaderType uhfTagReaderType;
            switch (code) {
                case 0:
                    uhfTagReaderType = UHFTagReaderType.TSL1128;
                    break;
                case 1:
                    uhfTagReaderType = UHFTagReaderType.TSL1153;
                    break;
                case 2:
                    uhfTagReaderType = UHFTagReaderType.TSL1166;
                    break;
                case 3:
                    uhfTagReaderType = UHFTagReaderType.EMRKP00603;
                    break;
                case 4:
                    uhfTagReaderType = UHFTagReaderType.ORCA50;
                    break;
                case 5:
                    uhfTagReaderType = UHFTagReaderType.MBA5;
                    break;
                default:
                    uhfTagReaderType = UHFTagReaderType.NONE;
            }
            return uhfTagReaderType;
        }
    }

    /**
     * Unlike UHFTagReaderType, NONE stores as 0 here, and the codes run from 0 to 6. Example: MBA5
     * encodes as 6 and decodes back to MBA5, while a stored 9 decodes to NONE.
     */
    public enum BarcodeReaderType {
        NONE, INTEGRATED, TSL1128, TSL1153, TSL1166, ORCA50, MBA5;

        /**
         * NONE falls to the default branch and encodes as 0. A null type throws
         * NullPointerException at the switch.
         */
        public static int objectToCode(BarcodeReaderType type) {
            switch (type) {
                case INTEGRATED:
                    return 1;
                case TSL1128:
                    return 2;
                case TSL1153:
                    return 3;
                case TSL1166:
                    return 4;
                case ORCA50:
                    return 5;
                case MBA5:
                    return 6;
                default:
                    return 0;
            }
        }

        /**
         * Because the default branch also yields NONE, negative or unknown codes read back the
         * same as a stored 0.
         */
        public static BarcodeReaderType codeToObject(int code) {
            BarcodeReaderType barcodetype;
            switch (code) {
                case 0:
                    barcodetype = BarcodeReaderType.NONE;
                    break;
                case 1:
                    barcodetype = BarcodeReaderType.INTEGRATED;
                    break;
                case 2:
                    barcodetype = BarcodeReaderType.TSL1128;
                    break;
                case 3:
                    barcodetype = BarcodeReaderType.TSL1153;
                    break;
                case 4:
                    barcodetype = BarcodeReaderType.TSL1166;
                    break;
                case 5:
                    barcodetype = BarcodeReaderType.ORCA50;
                    break;
                case 6:
                    barcodetype = BarcodeReaderType.MBA5;
                    break;
                default:
                    barcodetype = BarcodeReaderType.NONE;
            }
            return barcodetype;
        }

    }

    /**
     * Builds the pager and the four action bar tabs, then reads the access mode. Everything is
     * inside one try, so a failure is logged and the activity stays up with whatever UI was built.
     * The finally block logs the start message even after such a failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings_tabs_main);

            // Create an adapter that when requested, will return a fragment
            tabsAdapter = new SettingsActivityTabsAdapter(getSupportFragmentManager());

            // Set up the ViewPager, attaching the adapter .
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(tabsAdapter);
            // A limit of 3 on a four-page pager keeps all pages alive while swiping, instead of
            // destroying the ones two or more tabs away.
            mViewPager.setOffscreenPageLimit(3);

            // Set up the action bar.
            final ActionBar actionBar = getActionBar();
            // Tab mode has to be set before addTab, and the tabs are added in pager order so that
            // tab position equals page index.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.TabListener tabListener = new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                    // Tab clicks move the pager; onPageSelected below handles the opposite
                    // direction, so each widget keeps the other in step.
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }
            };

            // For each of the sections in the app, add a tab to the action bar.
            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.tabPreferences))
                    .setTabListener(tabListener));

            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.tabConnection))
                    .setTabListener(tabListener));

            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.tabDevice))
                    .setTabListener(tabListener));

            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.tabAdminTasks))
                    .setTabListener(tabListener));

            // Swipes select the matching tab. Together with the tab listener this forms a loop
            // that stops because re-selecting the current tab or page does not fire again.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only positions above 3 are redirected, to tab 1. With four pages the pager
                    // reports only 0 to 3, so those pass through unchanged.
                    if (position > 3)
                        position = 1;

                    //When swiping between different app sections, select the corresponding tab.
                    getActionBar().setSelectedNavigationItem(position);
                }
            });

            // Without extras, accessMode keeps its ACCESS_MODE_VIEW default and the screen is
            // view-only.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                accessMode = extras.getInt(PARAM_ACCESS_MODE);
        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start SettingsActivity", e);
        } finally {
            LaLog.d(TAG, "Started SettingsActivity", null);
        }
    }

    /**
     * Keeps an existing manager across pause and resume, so a test-connection task started earlier
     * is not orphaned by a replacement.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (taskManager == null)
            taskManager = new AsyncTaskManager();
    }

    /**
     * Back never pops the activity normally. It always goes through openLoginAsNewTask without the
     * saved flag, so the ORCA save step still runs. Every other key gets default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case (KeyEvent.KEYCODE_BACK): {
                openLoginAsNewTask(false);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Test connection is never hidden, so it also works in view-only mode. Returning true keeps
     * the menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save and cancel are hidden in view-only mode.
        MenuItem action_save_settings = menu.findItem(R.id.action_saveSettings);
        MenuItem action_cancel_settings = menu.findItem(R.id.action_cancelSettings);

        if (accessMode == ACCESS_MODE_VIEW) {
            action_save_settings.setVisible(false);
            action_cancel_settings.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_testConnection: {
                callTestWebService();
                return true;
            }
            // Validation runs first and shows its own toast. The && skips the Bluetooth check, and
            // its dialog, when validation already failed. Only when both pass is the form stored
            // and the login screen opened with the saved flag.
            case R.id.action_saveSettings: {
                if (validateDevicePreferences() && hasBluetoothDevice()) {
                    saveDevicePreferences();
                    openLoginAsNewTask(true);
                }
                return true;
            }
            // Leaves without calling saveDevicePreferences, so edits on the tabs are dropped. The
            // ORCA step in openLoginAsNewTask may still store antenna power and sound.
            case R.id.action_cancelSettings: {
                openLoginAsNewTask(false);
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every exit from this screen comes here. CLEAR_TOP together with NEW_TASK brings
     * LogInActivity up with the activities above it cleared, and finish ends this one.
     */
    private void openLoginAsNewTask(boolean savedSuccessfully) {
        // Runs on cancel and Back as well as on save. With an ORCA50 reader on a connected
        // connector, antenna power and sound notification are therefore written even when the
        // other edits are discarded.
        if (connector.isConnected() && (getUhfTagReaderType() == UHFTagReaderType.ORCA50))
            saveSettingsForOrcaUhf();

        Intent intent = new Intent(this.getApplicationContext(), LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (savedSuccessfully)
            intent.putExtra(MSG_SAVED_SUCCESSFULLY, true);
        startActivity(intent);
        finish();
    }

    /**
     * Writes only antenna power and sound. It starts from the stored record, not from
     * mapViewToObject, so all other stored values stay as they were. It also replaces the
     * devicePreferences field with that stored copy.
     */
    private void saveSettingsForOrcaUhf() {
        // The device tab must push its values first, otherwise getAntennaPower and
        // isSoundNotification return stale staged values.
        ActivityScreenDeviceFragment device = (ActivityScreenDeviceFragment) tabsAdapter.getItem(2);
        device.setValuesForActivity();

        devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
        if (devicePreferences == null) {
            devicePreferences = new DevicePreferences();
        }

        devicePreferences.setAntennaPower(getAntennaPower());
        devicePreferences.setSoundNotification(isSoundNotification());

        Dao.CreateOrUpdateStatus creatingDevicePreferencesStatus = DatabaseHelper.getInstance().getDevicePreferencesDbManager().createOrUpdate(devicePreferences);
        // The app-wide copy is updated only when exactly one row changed. A null status or any
        // other count leaves LinenAssistantApp on its previous preferences.
        if ((creatingDevicePreferencesStatus != null) && (creatingDevicePreferencesStatus.getNumLinesChanged() == 1)) {
            LinenAssistantApp.setDevicePreferences(devicePreferences);
        }
    }

    /**
     * Checks the staged values in a fixed order and stops at the first failure, showing one toast
     * when boolShowMessages is set. Example: with customURL on and the host "  ", trim leaves "",
     * so msgEmptyHostIP is shown and false is returned before the port is checked.
     */
    private boolean validateDevicePreferences(boolean boolShowMessages) {
        ActivityScreenPreferencesFragment preferences = (ActivityScreenPreferencesFragment) tabsAdapter.getItem(0);

        ActivityScreenConnectionFragment connection = (ActivityScreenConnectionFragment) tabsAdapter.getItem(1);

        ActivityScreenDeviceFragment device = (ActivityScreenDeviceFragment) tabsAdapter.getItem(2);

        ActivityScreenAdminTasksFragment adminTasks = (ActivityScreenAdminTasksFragment) tabsAdapter.getItem(3);

        // All four tabs must push their values before any check, because the getters below only
        // read fields these calls set.
        connection.setValuesForActivity();
        device.setValuesForActivity();
        adminTasks.setValuesForActivity();
        preferences.setValuesForActivity();

        if (isCustomURL() && (getTxtHost() == null || getTxtHost().trim().equals(""))) {
            if (boolShowMessages)
                CustomToast.showLong(getApplicationContext(), R.string.msgEmptyHostIP);
            return false;
        }
        if (isCustomURL() && (getTxtPort() == null || getTxtPort().trim().equals(""))) {
            if (boolShowMessages)
                CustomToast.showLong(getApplicationContext(), R.string.msgEmptyPort);
            return false;
        }
        // The custom path is checked even when customURL is off, since the two switches are
        // independent.
        if (isCustomPath() && (getTxtCustomPath() == null || getTxtCustomPath().trim().equals(""))) {
            if (boolShowMessages)
                CustomToast.showLong(getApplicationContext(), R.string.msgEmptyCustomPath);
            return false;
        }
        // Scanning by product size and multiread are rejected as a pair, whatever the reader types
        // are.
        if (isScanProductFmSize() && isMultiread()) {
            if (boolShowMessages)
                CustomToast.showLong(getApplicationContext(), R.string.msgMultiReadScanProduct);
            return false;
        }

        // external bar code readers need a paired bluetooth device
        if (getBarcodeReaderType() != null && !getBarcodeReaderType().equals(BarcodeReaderType.NONE)
                && !getBarcodeReaderType().equals(BarcodeReaderType.INTEGRATED)
                && !(getBarcodeReaderType() != null && (getBarcodeReaderType().equals(BarcodeReaderType.ORCA50)))
                && !(getBarcodeReaderType() != null && (getBarcodeReaderType().equals(BarcodeReaderType.MBA5))))
        {
            // Reached only for TSL1128, TSL1153 and TSL1166 barcode readers. Example: TSL1153 with
            // no chosen device, or with a blank address, fails with msgBCReaderID.
            if ((getBlueToothDevice() == null || getBlueToothDevice().getAddress() == null || getBlueToothDevice().getAddress().trim().equals("")))
            {
                if (boolShowMessages)
                    CustomToast.showLong(getApplicationContext(), R.string.msgBCReaderID);
                return false;
            }
        }
        return true;
    }

    /**
     * The save menu action uses this variant, which always shows the toast for a failed check.
     */
    private boolean validateDevicePreferences() {
        return validateDevicePreferences(true);
    }

    /**
     * A lighter check than validateDevicePreferences. Host and port must be non-blank even when
     * customURL is off, and the whole form is then saved without the other checks before the test
     * runs, so testing also persists the current values.
     */
    private void callTestWebService() {
        LaLog.d(SettingsActivity.class.getName(), "callTestWebService", null);

        ActivityScreenPreferencesFragment preferences = (ActivityScreenPreferencesFragment) tabsAdapter.getItem(0);

        ActivityScreenConnectionFragment connection = (ActivityScreenConnectionFragment) tabsAdapter.getItem(1);

        ActivityScreenDeviceFragment device = (ActivityScreenDeviceFragment) tabsAdapter.getItem(2);

        ActivityScreenAdminTasksFragment adminTasks = (ActivityScreenAdminTasksFragment) tabsAdapter.getItem(3);

        preferences.setValuesForActivity();
        connection.setValuesForActivity();
        device.setValuesForActivity();
        adminTasks.setValuesForActivity();

        if (getTxtHost() == null || getTxtHost().trim().equals("")) {
            CustomToast.showLong(getApplicationContext(), R.string.msgEmptyHostIP);
            return;
        } else if (getTxtPort() == null || getTxtPort().trim().equals("")) {
            CustomToast.showLong(getApplicationContext(), R.string.msgEmptyPort);
            return;
        } else {
            saveDevicePreferences();
            // Closes the soft keyboard before the test starts, so it does not cover the progress
            // message or the result toast.
            Utils.closeKeyboard(SettingsActivity.this);

            // The staged restWebService flag picks the protocol. The REST path is handed only this
            // activity; the SOAP path builds its request from the staged fields.
            if (isRestWebService())
                TestConnectionWs.testConnection(this);
            else
                callSoapTestConnectionWs();

            return;
        }
    }

    /**
     * Uses the staged host, port and path directly, so the SOAP test targets what the user typed
     * even when customURL is off and the saved record holds the branded address instead.
     */
    private void callSoapTestConnectionWs() {
        TestConnectionWebService testConnectionWs = new TestConnectionWebService(this);
        testConnectionWs.setIpAddress(getTxtHost());
        testConnectionWs.setCustomPath(isCustomPath() ? getTxtCustomPath() : null);
        testConnectionWs.setSecure(isSecure);

        // Any failure while building the request or starting the task is only logged, with no
        // toast. The outcome of a running task reaches the listener below.
        try {
            // Inside the try, so a port text that is no whole number is logged like any other
            // failure to build the request.
            testConnectionWs.setPortNo(Integer.parseInt(getTxtPort()));
            SoapObject request = testConnectionWs.createRequest();

            // taskManager exists because onResume created it. The loading string is passed to the
            // manager to show while the request runs.
            taskManager.executeTask(testConnectionWs, request, getResources().getString(R.string.loading), new OnAsyncTaskCompleteListener<String>() {
                @Override
                public void onTaskCompleteSuccess(String result) {
                    LaLog.d(SettingsActivity.class.getName(), result, null);
                    // Only an exact "OK" counts as success; any other text shows the not-OK
                    // message.
                    if (result.equals("OK"))
                        CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_OK));
                    else
                        CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
                }

                @Override
                public void onTaskFailed(Exception e) {
                    // Failures map to toasts by exception type. An HTTP failure appends the
                    // exception message after the httpError text. Other non-null exceptions are
                    // logged and shown as service unavailable, and a null exception shows nothing.
                    if (e instanceof ConnectException)
                        CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                    else if (e instanceof SocketTimeoutException)
                        CustomToast.showLong(getApplicationContext(), R.string.CODE_TEST_CONN_TIMEOUT);
                    else if (e instanceof HttpResponseException) {
                        CustomToast.showLong(
                                getApplicationContext(),
                                getString(R.string.CODE_SERVICE_UNAVAILABLE) + " "
                                        + getString(R.string.httpError)
                                        + e.getMessage());
                    } else if (e != null) {
                        LaLog.e(SettingsActivity.class.getName(), e.getMessage(), e);
                        CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
                    }
                }
            });
        } catch (Exception e) {
            LaLog.e(SettingsActivity.class.getName(), e.getMessage(), e);
        }
    }

    /**
     * Reuses the existing devicePreferences instance when there is one, and otherwise starts from
     * a new object.
     */
    public DevicePreferences mapViewToObject() {

        if (devicePreferences == null)
            devicePreferences = new DevicePreferences();

        String host = getTxtHost();
        // -999 is what gets stored when the port text is not a whole number. Example: "80a", or a
        // null port, makes parseInt throw NumberFormatException, so -999 is kept and used whenever
        // customURL is on.
        int port = -999;
        try {
            port = Integer.parseInt(getTxtPort());
        } catch (NumberFormatException nfe) {
            LaLog.d(TAG, nfe.getMessage(), nfe);
        } catch (Exception e) {
            LaLog.d(TAG, e.getMessage(), e);
        }

        // The typed host and port are stored only with customURL on; otherwise the branded "RFL"
        // URL and port replace them.
        devicePreferences.setHostIP(!isCustomURL() ? BrandedCustomerSettingsEnum.getUrl("RFL") : host);
        devicePreferences.setPortNumber(!isCustomURL() ? BrandedCustomerSettingsEnum.getPort("RFL") : port);
        devicePreferences.setCustomWebPath(isCustomPath());
        devicePreferences.setSecureConnection(isSecure());
        devicePreferences.setRestWebService(isRestWebService());

        // The path text is stored even when customPath is off; the separate flag set above records
        // whether it applies.
        devicePreferences.setCustomPath(getTxtCustomPath());

        devicePreferences.setDebugMode(isDebugMode());
        // The version, database version and UUID stamps are refreshed on every mapping, so each
        // save records the current build and device.
        devicePreferences.setAppVersion(LinenAssistantApp.retrieveApplicationVersion(this));
        devicePreferences.setDbVersion(String.valueOf(DatabaseHelper.DATABASE_VERSION));
        devicePreferences.setUuid(new DeviceUuidFactory(this.getApplicationContext()).getDeviceUuid().toString());

        // Enums are stored as their objectToCode values. A null reader type throws
        // NullPointerException in that switch, and the save does not complete.
        devicePreferences.setUhfTagReaderType(UHFTagReaderType.objectToCode(getUhfTagReaderType()));
        devicePreferences.setBlueToothDeviceAddress(getBlueToothDevice() != null ? getBlueToothDevice().getAddress() : null);
        devicePreferences.setBarcodeReaderType(BarcodeReaderType.objectToCode(getBarcodeReaderType()));
        devicePreferences.setAntennaPower(getAntennaPower());
        devicePreferences.setSoundNotification(isSoundNotification());
        devicePreferences.setMultiread(isMultiread());
        devicePreferences.setAutoDownloadUpload(isAutoDownloadUpload());
        devicePreferences.setRememberCredentialsAllowed(isRememberCredentialsAllowed());
        devicePreferences.setProductSequenceChangesAllowed(isProductSequenceChangesAllowed());
        devicePreferences.setShowNormStockLevel(isShowNormStockLevel());
        devicePreferences.setScanProductFmSize(isScanProductFmSize());
        devicePreferences.setShowStandardDeliveryQty(isShowStandardDeliveryQty());
        devicePreferences.setOrderChoice(getOrderChoice());
        devicePreferences.setConfirmOrders(getConfirmOrders());
        devicePreferences.setDownloadStockRotationInfo(getDownloadStockRotationInfo());
        devicePreferences.setReceiveFromLaundry(getReceiveFromLaundry());
        devicePreferences.setBarcodeReaderTypeDN(BarcodeReaderType.objectToCode(getBarcodeReaderTypeDN()));
        devicePreferences.setPhysicalKeyboard(isPhysicalKeyboard());
        devicePreferences.setStockCountScan(isStockCountScan());
        devicePreferences.setCustomURL(isCustomURL());
        devicePreferences.setAutoSync(isAutoSync());
        return devicePreferences;
    }

    /**
     * Clears the table before writing, so the newly mapped record is the only one left. The
     * app-wide copy is updated only when createOrUpdate reports exactly one changed line.
     */
    public void saveDevicePreferences() {
        devicePreferences = mapViewToObject();
        DatabaseHelper.getInstance().getDevicePreferencesDbManager().deleteAllRecords();
        Dao.CreateOrUpdateStatus createOrUpdateStatus = DatabaseHelper.getInstance().getDevicePreferencesDbManager().createOrUpdate(devicePreferences);
        if ((createOrUpdateStatus != null) && (createOrUpdateStatus.getNumLinesChanged() == 1)) {
            LinenAssistantApp.setDevicePreferences(this.devicePreferences);
        }
    }

    /**
     * @return the txtHost
     */
    public String getTxtHost() {
        return txtHost;
    }

    /**
     * @param txtHost the txtHost to set
     */
    public void setTxtHost(String txtHost) {
        this.txtHost = txtHost;
    }

    /**
     * @return the txtPort
     */
    public String getTxtPort() {
        return txtPort;
    }

    /**
     * @param txtPort the txtPort to set
     */
    public void setTxtPort(String txtPort) {
        this.txtPort = txtPort;
    }

    /**
     * @return the customPath
     */
    public boolean isCustomPath() {
        return customPath;
    }

    /**
     * @param customPath the customPath to set
     */
    public void setCustomPath(boolean customPath) {
        this.customPath = customPath;
    }


    /**
     * @return the isSecure
     */
    public boolean isSecure() {
        return isSecure;
    }

    /**
     * @param isSecure the isSecure to set
     */
    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }

    /**
     * @return the txtCustomPath
     */
    public String getTxtCustomPath() {
        return txtCustomPath;
    }

    /**
     * @param txtCustomPath the txtCustomPath to set
     */
    public void setTxtCustomPath(String txtCustomPath) {
        this.txtCustomPath = txtCustomPath;
    }

    /**
     * @return the uhfTagReaderType
     */
    public UHFTagReaderType getUhfTagReaderType() {
        return uhfTagReaderType;
    }

    /**
     * @param uhfTagReaderType the uhfTagReaderType to set
     */
    public void setUhfTagReaderType(UHFTagReaderType uhfTagReaderType) {
        this.uhfTagReaderType = uhfTagReaderType;
    }


    public BlueToothDevice getBlueToothDevice() {
        return blueToothDevice;
    }

    public void setBlueToothDevice(BlueToothDevice blueToothDevice) {
        this.blueToothDevice = blueToothDevice;
    }

    /**
     * @return the antennaPower
     */
    public int getAntennaPower() {
        return antennaPower;
    }

    /**
     * @param antennaPower the antennaPower to set
     */
    public void setAntennaPower(int antennaPower) {
        this.antennaPower = antennaPower;
    }

    /**
     * @return the barcodeReaderType
     */
    public BarcodeReaderType getBarcodeReaderType() {
        return barcodeReaderType;
    }

    /**
     * @param barcodeReaderType the barcodeReaderType to set
     */
    public void setBarcodeReaderType(BarcodeReaderType barcodeReaderType) {
        this.barcodeReaderType = barcodeReaderType;
    }

    /**
     * @return the debugMode
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * @param debugMode the debugMode to set
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * @return the accessMode
     */
    public int getAccessMode() {
        return accessMode;
    }

    /**
     * @param accessMode the accessMode to set
     */
    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    /**
     * @return the soundNotification
     */
    public boolean isSoundNotification() {
        return soundNotification;
    }

    /**
     * @param soundNotification the soundNotification to set
     */
    public void setSoundNotification(boolean soundNotification) {
        this.soundNotification = soundNotification;
    }

    public boolean isMultiread() {
        return multiread;
    }

    public void setMultiread(boolean multiread) {
        this.multiread = multiread;
    }

    public boolean isRememberCredentialsAllowed() {
        return rememberCredentialsAllowed;
    }

    /**
     * Sets rememberCredentialsAllowed, the flag that mapViewToObject stores through
     * setRememberCredentialsAllowed.
     */
    public void setRememberCredentials(boolean rememberCredentialsAllowed) {
        this.rememberCredentialsAllowed = rememberCredentialsAllowed;
    }

    public boolean isProductSequenceChangesAllowed() {
        return productSequenceChangesAllowed;
    }

    public void setProductSequenceChangesAllowed(boolean productSequenceChangesAllowed) {
        this.productSequenceChangesAllowed = productSequenceChangesAllowed;
    }

    public boolean isShowNormStockLevel() {
        return showNormStockLevel;
    }

    public void setShowNormStockLevel(boolean showNormStockLevel) {
        this.showNormStockLevel = showNormStockLevel;
    }

    public boolean isScanProductFmSize() {
        return scanProductFmSize;
    }

    public void setScanProductFmSize(boolean scanProductFmSize) {
        this.scanProductFmSize = scanProductFmSize;
    }

    public int getOrderChoice() {
        return orderChoice;
    }

    public void setOrderChoice(int orderChoice) {
        this.orderChoice = orderChoice;
    }

    public int getConfirmOrders() {
        return confirmOrders;
    }

    public void setConfirmOrders(int confirmOrders) {
        this.confirmOrders = confirmOrders;
    }

    public int getDownloadStockRotationInfo() {
        return downloadStockRotationInfo;
    }

    public void setDownloadStockRotationInfo(int downloadStockRotationInfo) {
        this.downloadStockRotationInfo = downloadStockRotationInfo;
    }

    public boolean isPhysicalKeyboard() {
        return physicalKeyboard;
    }

    public void setPhysicalKeyboard(boolean physicalKeyboard) {
        this.physicalKeyboard = physicalKeyboard;
    }

    public boolean isShowStandardDeliveryQty() {
        return showStandardDeliveryQty;
    }

    public void setShowStandardDeliveryQty(boolean showStandardDeliveryQty) {
        this.showStandardDeliveryQty = showStandardDeliveryQty;
    }

    /**
     * stableTime and stableCount are held only for callers of these accessors; nothing in this
     * class reads them.
     */
    public void setStableTime(int stableTime) {
        this.stableTime = stableTime;
    }

    public int getStableTime() {
        return stableTime;
    }

    public void setStableCount(int stableCount) {
        this.stableCount = stableCount;
    }

    public int getStableCount() {
        return stableCount;
    }

    public boolean isAutoDownloadUpload() {
        return autoDownloadUpload;
    }

    public void setAutoDownloadUpload(boolean autoDownloadUpload) {
        this.autoDownloadUpload = autoDownloadUpload;
    }

    public int getReceiveFromLaundry() {
        return receiveFromLaundry;
    }

    public void setReceiveFromLaundry(int receiveFromLaundry) {
        this.receiveFromLaundry = receiveFromLaundry;
    }

    public BarcodeReaderType getBarcodeReaderTypeDN() {
        return barcodeReaderTypeDN;
    }

    /**
     * Despite the parameter name, this writes barcodeReaderTypeDN, not barcodeReaderType.
     */
    public void setBarcodeReaderTypeDN(BarcodeReaderType barcodeReaderType) {
        this.barcodeReaderTypeDN = barcodeReaderType;
    }

    public boolean isStockCountScan() {
        return stockCountScan;
    }

    public void setStockCountScan(boolean stockCountScan) {
        this.stockCountScan = stockCountScan;
    }

    /**
     * Controls both the host and port checks in validateDevicePreferences and the branded-address
     * substitution in mapViewToObject.
     */
    public boolean isCustomURL() {
        return customURL;
    }

    public void setCustomURL(boolean customUrl) {
        this.customURL = customUrl;
    }

    /**
     * Answers the yes/no dialog by emptying every database table. A failure is only logged, so the
     * user sees no message either way.
     */
    @Override
    public void actionYes() {
        try {
            DatabaseHelper.getInstance().clearAllTables();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Declining the dialog leaves the database untouched.
     */
    @Override
    public void actionNo() {
    }

    /**
     * Applies only with multiread on. Every tag reader type except ORCA50 and MBA5, NONE included,
     * then needs a device with a non-blank address whose name is not the txtNone label. A null
     * reader type passes the check.
     */
    private boolean hasBluetoothDevice() {
        if (isMultiread()) {
            if (getUhfTagReaderType() != null && !(getUhfTagReaderType().equals(UHFTagReaderType.ORCA50)) && !(getUhfTagReaderType().equals(UHFTagReaderType.MBA5))
                    && (getBlueToothDevice() == null
                    || getBlueToothDevice().getAddress() == null
                    || getBlueToothDevice().getAddress().trim().equals("")
                    || getBlueToothDevice().getName().equals(getResources().getString(R.string.txtNone)))) {
                FragmentManager fm = getFragmentManager();
                SimpleMessageDialog dialog = new SimpleMessageDialog();
                String message = getString(R.string.msgWarningBluetoothDevice);
                Bundle args = new Bundle();
                args.putString("PARAM_TITLE", getString(R.string.titleWarning));
                args.putString("PARAM_MESSAGE", message);
                dialog.setArguments(args);
                dialog.show(fm, "");
                // The save is refused. A plain message: this activity's actionYes empties the
                // database, so the warning must not answer to it.
                return false;
            } else
                return true;
        } else
            return true;
    }

    /**
     * Pushes the device tab's values into this activity before returning it, so a caller reading
     * the activity's fields afterwards sees current input.
     */
    public ActivityScreenDeviceFragment getDeviceFragment() {
        ActivityScreenDeviceFragment deviceFragment = (ActivityScreenDeviceFragment) tabsAdapter.getItem(2);
        deviceFragment.setValuesForActivity();
        return deviceFragment;
    }

    /**
     * Like getDeviceFragment, refreshes the staged preference values before handing back the
     * preferences tab.
     */
    public ActivityScreenPreferencesFragment getPreferencesFragment() {
        ActivityScreenPreferencesFragment preferencesFragment = (ActivityScreenPreferencesFragment) tabsAdapter.getItem(0);
        preferencesFragment.setValuesForActivity();
        return preferencesFragment;
    }

    /**
     * Runs each time the activity becomes visible: the ORCA serial connection first, then the MBA5
     * init task, then the ORCA helper lookup.
     */
    @Override
    protected void onStart() {
        super.onStart();

        connectToOrcaUhfReader();
        initMBA5Reader();
        initOrcaRFIDReader();
    }

    /**
     * Only attempted from API level 23 (M) up. An exception is swallowed and leaves orcaConnected
     * as it was. A successful connect raises the module's status flag, which onPause lowers again.
     */
    protected void connectToOrcaUhfReader() {
        //Initialize the driver for the ORCA-UHF50 reader devices.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                orcaConnected = SettingsActivity.connector.connectCom(BluetoothDeviceActivity.UHF_SERIAL_PORT, BluetoothDeviceActivity.BAUD_RATE);

                if (orcaConnected)
                    ModuleManager.newInstance().setUHFStatus(true);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * A failed lookup is logged and leaves mReaderHelper as before, which is null on the first
     * start.
     */
    private void initOrcaRFIDReader() {
        try {
            mReaderHelper = RFIDReaderHelper.getDefaultHelper();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
    }

    /**
     * A failing getInstance leaves mMBA5Reader null and skips the init. Initialisation itself runs
     * in MBA5InitTask, which holds this activity only through a WeakReference and so does not keep
     * a finished activity alive.
     */
    private void initMBA5Reader() {
        try {
            mMBA5Reader = RFIDWithUHFUART.getInstance();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        if (mMBA5Reader != null) {
            // the MBA5 reader is not initialised on x86 devices
            boolean isIntel = false;
            // From Lollipop on, all supported ABIs are checked, so a device listing x86 alongside
            // an ARM ABI is still skipped. Older versions check only the primary CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<String> abiList = Arrays.asList(Build.SUPPORTED_ABIS);
                if (abiList.contains("x86") || abiList.contains("x86_64")) {
                    isIntel = true;
                }
            } else {
                if ("x86".equals(Build.CPU_ABI) || "x86_64".equals(Build.CPU_ABI)) {
                    isIntel = true;
                }
            }

            if (!isIntel) {
                new MBA5InitTask(new WeakReference<>(this), mMBA5Reader, false).execute();
            }
        }
    }

    /**
     * Lowers the flag raised in connectToOrcaUhfReader. orcaConnected is not cleared, so after one
     * successful connect every later pause lowers it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Must restore boolean state for ORCA-UHF50 reader devices.
        if (orcaConnected)
            ModuleManager.newInstance().setUHFStatus(false);
    }

    /**
     * Each call builds a new task. The password goes to the task unchanged, and this method does
     * not wait for the export to finish.
     */
    public void startExportingDatabase(String password) {
        // The export runs in the background, and the password is passed straight to the task.
        ExportDatabaseTask exportDatabaseTask = new ExportDatabaseTask(this);
        exportDatabaseTask.execute(password);
    }

    /**
     * Returns the helper found in onStart, or null if the lookup failed.
     */
    public RFIDReaderHelper getORCAReader() {
        return mReaderHelper;
    }

    /**
     * Returns the reader found in onStart, or null if getInstance failed. On x86 devices it is
     * returned without having been initialised.
     */
    public RFIDWithUHFUART getMBA5Reader() {
        return mMBA5Reader;
    }

    /**
     * Selects the REST test in callTestWebService and is stored through setRestWebService.
     */
    public boolean isRestWebService() {
        return restWebService;
    }

    public void setRestWebService(boolean restWebService) {
        this.restWebService = restWebService;
    }
    
    /**
     * Staged flag copied into DevicePreferences by mapViewToObject.
     */
    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }
}
