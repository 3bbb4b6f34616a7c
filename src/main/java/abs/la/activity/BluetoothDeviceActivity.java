/*
 * Base activity for scanning screens that connects to several kinds of RFID and barcode readers
 * and passes their reads on to subclasses. The reader type stored in device preferences picks the
 * path. Bluetooth readers driven by the application's AsciiCommander connect through
 * ReconnectingThread or TSLAsyncTaskConnecting. The EmbiVentory reader goes through
 * EmbiVentoryConfigManager and its notification callbacks. Orca readers use serial-port
 * connectors, and MBA5 readers are driven by hardware trigger keys. Subclasses fill in the empty
 * hooks (doAfterConnection, doAfterDisconnect, doWhileConnecting, fillTagsMap, scanBarcodeWithMBA)
 * and receive MBA5 reads through readingHandler. State shared across these paths includes the
 * duplicate set and RSSI map cleared on start, readTags, and reconnectThreadMonitor, which
 * serialises connection attempts.
 */
package abs.la.activity;

import abs.la.LAUncaughtExceptionHandler;
import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.activity.SettingsActivity.UHFTagReaderType;
import abs.la.activity.delivery.SelectDeliveryActivity;
import abs.la.activity.embidevice.EmbiDeviceListener;
import abs.la.activity.embidevice.EmbiNotificationListener;
import abs.la.activity.stockrotation.TagFinderActivity;
import abs.la.dao.ScanTransaction;
import abs.la.dao.TagProperty;
import abs.la.reading.MBA5InitTask;
import abs.la.reading.exceptions.DeviceNotConnectedException;
import abs.la.reading.rfid.InventoryModel;
import abs.la.util.CustomToast;
import abs.la.util.EmbiBroadcastReceiver;
import abs.la.util.EmbiVentoryConfigManager;
import abs.la.util.PermissionsUtil;
import abs.la.util.PermissionsUtil.PermissionListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravevan.api.core.constants.EmbiCoreAPICommand;
import com.dravevan.api.core.dto.EmbiNotificationDTO;
import com.dravevan.api.core.dto.EmbiTagDTO;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.module.interaction.ModuleConnector;
import com.nativec.tools.ModuleManager;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.ReaderSetting;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.dravano.TDScannerConnector;
import com.dravano.TDScannerHelper;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BuzzerTone;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import static abs.la.util.PermissionsUtil.REQUEST_BLUETOOTH_CONNECT;
import static abs.la.util.PermissionsUtil.REQUEST_BLUETOOTH_SCAN;
import static abs.la.util.PermissionsUtil.REQUEST_CAMERA;
import static abs.la.util.PermissionsUtil.REQUEST_STORAGE;

/**
 * Subclasses must implement onBluetoothPermissionGranted, which this class calls only once both
 * Bluetooth connect and scan permissions are held. The listener interfaces route EmbiVentory
 * device events, EmbiVentory notifications and permission results back into this activity.
 */
public abstract class BluetoothDeviceActivity extends Activity implements EmbiDeviceListener,
                                                                          EmbiNotificationListener,
                                                                          PermissionListener {

    private static final String TAG               = "BluetoothDeviceActivity";
    /**
     * Compared with getUhfTagReaderType(). Elsewhere in this class, codes 0, 1 and 2 select the
     * commander-driven readers and code 3 selects the EmbiVentory reader.
     */
    public static final int     UHF_READER_ORCA50 = 4;
    public static final int     UHF_READER_MBA5   = 5;
    /**
     * Serial device paths and baud rate used by connectToOrcaUhfReader and
     * connectToOrcaScanReader.
     */
    public static final String  UHF_SERIAL_PORT   = "dev/ttyS4";
    private static final String SCANNER_SERIAL_PORT = "dev/ttyS1";
    public static final int     BAUD_RATE         = 115200;
    /**
     * Both alert commands are built in onCreate only when a Bluetooth adapter exists. alertCommand
     * gives a short medium buzz with vibration; stopAlertCommand turns buzzer and vibrator off.
     */
    private AlertCommand        alertCommand;
    private AlertCommand        stopAlertCommand;

    /**
     * Overwritten by whichever Orca connect method ran last. onPause powers the modules down only
     * while it is true.
     */
    private boolean             orcaConnected     = false;
    protected RFIDWithUHFUART   mUHFReaderMBA5;
    protected Barcode2DWithSoft mBarcodeReaderMBA5;
    /**
     * Static, so every instance of every subclass shares the same two serial connectors.
     */
    private static ModuleConnector connector         = new ReaderConnector();
    private static ModuleConnector scannerConnector  = new TDScannerConnector();
    protected TDScannerHelper mScanner;
    protected RFIDReaderHelper mReaderHelper;

    protected BluetoothAdapter mBluetoothAdapter      = null;
    private BluetoothDevice    mDevice                = null;

    private ToneGenerator      toneGenerator          = null;
    // RECONNECTING THREAD MONITOR
    protected Object reconnectThreadMonitor = new Object();

    /**
     * Set to false on each pass of the EmbiVentory wait loop; no other write happens in this
     * class.
     */
    protected boolean connected;
    protected long    lastScannedTagTimestamp;

    // Validation:
    // A set to keep record of barcodes or RFID tags ever scanned before
    private HashSet<String>    uniqueItemsScanned     = new HashSet<String>();

    // A map to keep record of barcodes or RFID tags ever scanned before
    private Map<String, TagProperty> uniqueItemsRSSI  = new ConcurrentHashMap<String, TagProperty>();

    /**
     * ATTRIBUTES FOR THE DRAVEVAN READER
     */
    private static boolean      receiverRegistered;
    /**
     * Paired with the static receiverRegistered flag. Only the instance that registered the
     * receiver holds it in this field and can unregister it.
     */
    private EmbiBroadcastReceiver bReceiver;
    /**
     * Becomes true on a START_INVENTORY_v2 notification. Becomes false on a successful
     * STOP_OPERATION notification or in disconnectEmbiVentoryReader. It decides whether the
     * start/stop button starts or stops the reader.
     */
    private boolean                         readerIsStarted;
    private RelativeLayout                  embiVentoryButtonLayout;
    private Button                          embiVentoryStartStopButton;
    private ImageView                       redIndicator;
    private ImageView                       greenIndicator;
    private LinearLayout                    linearStartLayout;
    private LinearLayout                    linearStopLayout;
    private GoogleApiClient     client;

    protected ReaderSetting mReaderSetting = ReaderSetting.newInstance();

    /**
     * Key codes handled as MBA5 trigger buttons in onKeyDown and onKeyUp.
     */
    private final static int MBA5_BUTTON_TYPE1 = 139;
    private final static int MBA5_BUTTON_TYPE2 = 280;
    private final static int MBA5_BUTTON_TYPE3 = 293;

    /**
     * Volatile because MBAReaderUHFTagThread reads it in its loop while stopInventory clears it on
     * the UI thread.
     */
    private volatile boolean loopFlagMBA = false;
    /**
     * True means the next trigger press starts an MBA5 inventory; false means it stops one.
     * isMBA5Started returns its negation.
     */
    private boolean startStopMBA = true;
    /**
     * Must be set by the subclass before an MBA5 inventory starts, because the reading thread
     * obtains and sends messages through it.
     */
    protected Handler readingHandler;
    /**
     * Created in onCreate as a LinkedHashMap, which keeps insertion order. Cleared in onStart and
     * after a successful ERASE_TAG_LIST notification.
     */
    protected Map<String, String> readTags;

    /**
     * ASCII commander getter
     *
     * @return the application's commander
     */
    protected AsciiCommander getCommander() {
        // The commander lives on the application object, so it outlives single activities. It
        // stays null until an onCreate with a Bluetooth adapter creates it.
        return ((LinenAssistantApp) getApplication()).getCommander();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without a Bluetooth adapter, everything in this block is skipped. The
        // commander, both alert commands and the tone generator then stay unset.
        if (mBluetoothAdapter != null) {
            // Created once per application; later activities reuse the existing commander.
            if (getCommander() == null) {
                try {
                    ((LinenAssistantApp) getApplication())
                        .setCommander(new AsciiCommander(getApplicationContext()));
                } catch (Exception e) {
                    // Shows the message and closes the activity after 1800 ms.
                    fatalError("Unable to create AsciiCommander!");
                }
            }

            alertCommand = new AlertCommand();
            alertCommand.setDuration(AlertDuration.SHORT);
            alertCommand.setEnableVibrator(TriState.YES);
            alertCommand.setEnableBuzzer(TriState.YES);
            alertCommand.setTone(BuzzerTone.MEDIUM);

            stopAlertCommand = new AlertCommand();
            stopAlertCommand.setEnableVibrator(TriState.NO);
            stopAlertCommand.setEnableBuzzer(TriState.NO);

            // Volume 100 is the ToneGenerator maximum, on the media stream. The generator is
            // created only when a Bluetooth adapter exists and released at destroy; playSound and
            // playSound2 are silent without it.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }

        // Installed on the thread running onCreate, which is the main thread.
        Thread.currentThread().setUncaughtExceptionHandler(
            new LAUncaughtExceptionHandler());
        // Create an instance of GoogleAPIClient.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // A fresh map for each activity instance.
        readTags = new LinkedHashMap<>();
    }

    /**
     * The 1800 ms delay lets the long toast appear before the activity closes. finish() is called
     * from the Timer's own thread, not the main thread.
     */
    private void fatalError(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();

        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                BluetoothDeviceActivity.this.finish();
            }
        }, 1800);

    }

    /**
     * Hook for subclasses to close the screen when Bluetooth is unavailable, using the same toast
     * and delay as fatalError.
     */
    protected void bluetoothNotAvailableError(String message) {
        fatalError(message);
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // The duplicate set, RSSI map and readTags are reset each time the activity becomes
        // visible, so items read during an earlier visit count as new again.
        uniqueItemsScanned.clear();
        uniqueItemsRSSI.clear();
        readTags.clear();

        // Paired with AppIndexApi.end in onStop; both calls build an identical action.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // readTags is not cleared here; onStart clears it on the next visit.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        uniqueItemsScanned.clear();
        uniqueItemsRSSI.clear();
        client.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the scanner and UHF module states are switched off, whichever of the two serial
        // connections actually succeeded.
        if (orcaConnected) {
            ModuleManager.newInstance().setScanStatus(false);
            ModuleManager.newInstance().setUHFStatus(false);
        }

    }

    /**
     * Establishes the connection and ensures the commander is ready for use
     * 
     * @param address
     */
    private void connectToDevice(String address, boolean disconnectThread)
            throws DeviceNotConnectedException {
        // An invalid stored address makes getRemoteDevice throw IllegalArgumentException, which is
        // not caught here. It would escape into the ReconnectingThread loop.
        mDevice = mBluetoothAdapter.getRemoteDevice(address);

        if (mDevice == null
            || !mBluetoothAdapter.isEnabled()) throw new DeviceNotConnectedException();

        // connect returns before the link is up, hence the waits below. A first check comes after
        // 500 ms. If that fails, doWhileConnecting runs twice around another 500 ms, so the wait
        // totals about one second plus the time spent in the hook. An interrupted sleep skips
        // straight to the final check.
        getCommander().connect(mDevice);

        try {
            // wait a few ms for the connection to occur
            Thread.sleep(500);

            // Now test if the commander is connected
            // If not, then we may have not found the previous connection to
            // this device so we need to make another
            // in this case we have to wait a bit longer for the connection to happen
            if (!getCommander().isConnected()) {
                doWhileConnecting();
                Thread.sleep(500);
                doWhileConnecting();
            }
        } catch (InterruptedException e) {

        }

        // If the the commander is still not connected then throw an exception
        if (!getCommander().isConnected()) throw new DeviceNotConnectedException();
    }

    /*
     * Disconnect from device
     */
    public void disconnectDevice() {
        // Clears the remembered device, drops the commander link, then runs the subclass hook.
        // disconnectDeviceNew does the same without the hook.
        mDevice = null;
        getCommander().disconnect();
        doAfterDisconnect();
    }

    public void reconnectDevice() {
        getCommander().connect(null);
    }

    /**
     * Returns the barcode from a response message
     * 
     * @param data
     * @return String the barcode result
     */
    protected String getBarCode(String data) {
        // Splits on runs of whitespace and returns the second token. "BC 12345" gives "12345". A
        // single token such as "12345" gives null. Leading whitespace yields an empty first token,
        // so " A B" returns "A".
        String[] result = data.split("\\s+");
        if (result.length > 1) {
            return result[1];
        } else
            return null;
    }

    /**
     * Retrieves the RSSI value from a parsed message
     * 
     * @param data
     * @return
     */
    protected int getRSSIValue(String data) {
        // Takes the fourth whitespace-separated token and truncates it toward zero. For example,
        // "EPC: 1234 RSSI: -55.7" splits into "EPC:", "1234", "RSSI:", "-55.7" and returns -55.
        // Null input, fewer than four tokens, the literal "null" or a non-numeric token all give
        // 0.
        if (data == null) return 0;

        String[] result = data.split("\\s+");
        try {
            if (result.length > 3 && result[3] != null && !"null".equals(result[3]))
                return (int) Double.parseDouble(result[3]);
            else
                return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Add the barcode or the EPC or the TID into the uniqueItemsScanned Set
     * 
     * @param id
     *            : barcode or EPC or TID
     * @return void
     */
    protected void addUniqueItemScanned(String id) {
        // A repeated id leaves the set unchanged; isAlreadyScanned reports true for it from then
        // on.
        if (!uniqueItemsScanned.contains(id)) {
            uniqueItemsScanned.add(id);
        }
    }

    /**
     * Add or update the barcode or the EPC or the TID and its TagProperty into the uniqueitemsRSSI
     * Map
     * 
     * @param id
     *            : barcode or EPC or TID
     * @param tagProperty
     *            : a tag property item which contains barcode or EPC or TID, RSSI value and
     *            EPCNumber
     * @return void
     */
    protected void addOrUpdateUniqueItemsRSSI(String id,
                                              TagProperty tagProperty) {
        // Replaces any earlier property stored under the same id, so the map keeps only the latest
        // reading for each item.
        uniqueItemsRSSI.put(id, tagProperty);
    }

    /**
     * Clear the uniqueitemsRSSI Map
     */
    protected void clearMap() {
        // Only the RSSI map is emptied; uniqueItemsScanned keeps its ids.
        uniqueItemsRSSI.clear();
    }

    /**
     * Check if the barcode or EPC or TID is already in the uniqueItemsScanned Set
     * 
     * @param id
     *            barcode or EPC or TID
     * @return boolean true: already scanned; false: not scanned
     */
    protected boolean isAlreadyScanned(String id) {
        // On a repeat with a commander-driven reader type (neither Orca nor MBA5), the stop-alert
        // command is sent to silence the device. Any exception, for example from a missing
        // commander, makes the id count as already scanned.
        try {
            boolean result = uniqueItemsScanned.contains(id);
            if (result) {
                if ((LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_ORCA50)
                    && (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_MBA5)) {
                    getCommander().executeCommand(stopAlertCommand);
                }
            }
            return result;
        } catch (Exception e) {
            LaLog.d(BluetoothDeviceActivity.class.getName(), "", e);
            return true;
        }
    }

    /**
     * Play a music for barcode or RFID reader
     */
    protected void playSound() {
        // DTMF-1 tone for 100 ms; silent when no tone generator was created.
        if (toneGenerator != null)
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
    }

    /**
     * Play a music for barcode reader on dravevan device
     * 
     * @param soundType
     *            ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING,
     *            ToneGenerator.TONE_SUP_ERROR,...
     */
    protected void playSound2(int soundType,
                              int playTimeInterval) {
        // playTimeInterval is passed to startTone as the tone length in milliseconds.
        if (toneGenerator != null)
            toneGenerator.startTone(soundType, playTimeInterval);
    }

    /**
     * Alert the bluetooth device when a tag is read successfully
     */
    protected void alertOnDevice() {
        try {
            // Sends only while the commander reports a connection. UnsupportedOperationException
            // from the command is logged and swallowed.
            if (getCommander().isConnected()) {
                getCommander().executeCommand(alertCommand);
            }
        } catch (UnsupportedOperationException e) {
            LaLog.d(BluetoothDeviceActivity.class.getName(), "", e);
        }
    }

    /**
     * Stop the bluetooth device alerting
     */
    protected void stopAlertOnDevice() {
        try {
            if (getCommander().isConnected()) {
                getCommander().executeCommand(stopAlertCommand);
            }
        } catch (UnsupportedOperationException e) {
            LaLog.d(BluetoothDeviceActivity.class.getName(), "", e);
        }
    }

    /**
     * Builds the App Indexing action for this page.
     */
    private Action getIndexApiAction() {
        // Built afresh for each call; onStart and onStop get matching actions because the name,
        // URL and status are the same every time.
        Thing object = new Thing.Builder().setName("TSLBluetoothDevice Page")
                                          .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                                          .build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object)
                                                   .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                                                   .build();
    }

    public abstract void onBluetoothPermissionGranted();

    /**
     * Empty hook called repeatedly while waiting for a connection, always from background threads
     * (ReconnectingThread, TSLAsyncTaskConnecting, DoWhileConnectingToEmbiVentory). Overrides must
     * not touch views directly.
     */
    protected void doWhileConnecting() {
    }

    /**
     * Represents a thread that tries to reconnect scanners to the device each time they are
     * disconnected by proximity of another paired scanner
     */
    public class ReconnectingThread extends Thread {

        /**
         * 10 ms is the retry pause after a failed commander attempt. CHECK_TIMEOUT * 100 gives the
         * 1000 ms monitor waits.
         */
        private static final long CHECK_TIMEOUT = 10;

        /**
         * Volatile so that setMustStop, called from another thread, is seen by the loops in run.
         */
        private volatile boolean  mustStop;

        public ReconnectingThread(String device) {
            super("RECONNECTING SCANNER THREAD " + device);
        }

        @Override
        public void run() {
            // With multiread on, types 0 to 2 loop on the commander reader and type 3 loops on the
            // EmbiVentory reader. Any other type makes run return at once without connecting. With
            // multiread off, the commander loop runs whatever the type. The do-while loops make at
            // least one attempt even if mustStop is already set.
            if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
                if ((LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 0)
                    || (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 1)
                    || (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 2)) {
                    do {
                        connectToTSLReader();
                    } while (!mustStop);
                    getCommander().disconnect();
                } else if (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 3) {
                    // The condition is checked first here, so a thread stopped before it starts
                    // makes no attempt but still runs disconnectEmbiVentoryReader.
                    while (!mustStop) {
                        connectToDravevanReader();
                    }
                    disconnectEmbiVentoryReader();
                }

            } else {
                do {
                    connectToTSLReader();

                } while (!mustStop);
                // Make sure we disconnect from the device on stop
                getCommander().disconnect();
            }
        }

        /**
         * Connects to the Scanner this thread is instantiated for, and checks for the connection
         * again after a short wait
         */
        private void connectToTSLReader() {
            // Holds reconnectThreadMonitor during the attempt. After a successful connection,
            // wait(CHECK_TIMEOUT * 100), that is 1000 ms, releases the monitor, so another thread
            // can notify it and cut the pause short. After a failed attempt the retry follows 10
            // ms later. While already connected it only waits the same 1000 ms.
            synchronized (reconnectThreadMonitor) {
                // Only attempt to connect if not currently connected
                if (!getCommander().isConnected()) {
                    // An InterruptedException from the connect waits, the retry sleep or the
                    // monitor wait is swallowed, and run's loop goes on to check mustStop.
                    // connectToDevice itself sleeps up to about a second while the monitor is
                    // held.
                    try {
                        try {
                            // Get device from stored address
                            connectToDevice(LinenAssistantApp.getDevicePreferences()
                                                             .getBlueToothDeviceAddress(), false);
                            // Runs on this background thread while reconnectThreadMonitor is held.
                            doAfterConnection();

                            // If we have to stop, don't sleep, so return now
                            if (mustStop) return;

                            // Wait
                            reconnectThreadMonitor.wait(CHECK_TIMEOUT * 100);
                        } catch (DeviceNotConnectedException e) {
                            Thread.sleep(CHECK_TIMEOUT);
                        }
                    } catch (InterruptedException e) {

                    }
                } else {
                    try {
                        reconnectThreadMonitor.wait(CHECK_TIMEOUT * 100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Connects to the scanner
         */
        private void connectToDravevanReader() {
            // Holds the monitor for the whole pass. Each pass starts a fresh
            // DoWhileConnectingToEmbiVentory task, which may start discovery and then polls until
            // EmbiVentoryConfigManager reports a connection. When already connected, that task
            // returns at once.
            synchronized (reconnectThreadMonitor) {
                // Get device from stored address
                mDevice = mBluetoothAdapter.getRemoteDevice(LinenAssistantApp.getDevicePreferences()
                                                                                       .getBlueToothDeviceAddress());
                // Connect to device
                if (mBluetoothAdapter.isEnabled()) {
                    new DoWhileConnectingToEmbiVentory().execute("");
                    // Connects only when a device was found and the manager is not already
                    // connected. Otherwise the pass just waits one second at the end.
                    if (mDevice != null
                        && !EmbiVentoryConfigManager.isConnected()) {

                        EmbiVentoryConfigManager.setDevice(mDevice);

                        try {
                            // An EmbiDeviceException marks the manager disconnected so the next
                            // pass retries. Other exceptions, including an interrupted wait, are
                            // only logged. After a success the pass can wait up to two seconds in
                            // all: this wait plus the one below.
                            EmbiVentoryConfigManager.connectBluetoothReader();
                            doAfterConnection();

                            // If we have to stop, don't sleep, so return now
                            if (mustStop) return;

                            // Wait
                            reconnectThreadMonitor.wait(CHECK_TIMEOUT * 100);

                        } catch (EmbiDeviceException e) {
                            EmbiVentoryConfigManager.setConnected(false);
                        } catch (Exception e) {
                            LaLog.d("", "", e);
                        }
                    }
                }
                // A further second before the next pass, so the loop does not spin while connected,
                // with Bluetooth off or after a failed attempt.
                try {
                    if (!mustStop) reconnectThreadMonitor.wait(CHECK_TIMEOUT * 100);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Stops the thread
         * 
         * @param mustStop
         *            true to stop
         */
        public void setMustStop(boolean mustStop) {
            // Setting true does not wake a thread blocked on reconnectThreadMonitor. The loop
            // notices only after the current wait of up to 1000 ms ends, unless another thread
            // notifies the monitor.
            this.mustStop = mustStop;
        }
    }

    /**
     * Represents an asynchronous task to be done after the connection succeed during x ms
     * 
     */
    public class TSLAsyncTaskConnecting extends AsyncTask<Void, Void, Void> {
        // TIME TO CONNECT (5 sec)
        private long     endTime   = System.currentTimeMillis() + 5000;
        // PROGRESS BAR DIALOG
        ProgressDialog progressDialog;

        /**
         * The 5000 ms window counts from when the task object was built, not from execute. The
         * loop runs at least once and ends when either connection check succeeds or the window
         * closes. With no connection, that is about ten 500 ms passes plus hook time, then a final
         * 200 ms pause.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // While during x ms to connect
                do {
                    doWhileConnecting();
                    Thread.sleep(500);
                } while (!((LinenAssistantApp) getApplication()).getCommander().isConnected()
                         && ((LinenAssistantApp) getApplication()).getCommander().
                         getConnectionState() != AsciiCommander.ConnectionState.CONNECTED
                         && System.currentTimeMillis() < endTime);
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LaLog.e(TAG, "", e);
            } catch (Exception ex) {
                LaLog.e(TAG, "", ex);
            }
            return null;
        }

        /**
         * Runs on the UI thread. It needs both isConnected and a CONNECTED state before calling
         * doAfterConnection, so a state where only one check holds ends in the check-status toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            // REMOVE THE PROGRESS BAR
            progressDialog.dismiss();
            // IF CONNECTED
            if (((LinenAssistantApp) getApplication()).getCommander().isConnected() &&
                ((LinenAssistantApp) getApplication()).getCommander().getConnectionState() ==
                AsciiCommander.ConnectionState.CONNECTED) {
                doAfterConnection();
            }
            // NOT CONNECTED
            else Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txtCheckStatus),
                    Toast.LENGTH_LONG)
                      .show();
        }

        @Override
        protected void onPreExecute() {
            // The dialog shown here is dismissed in onPostExecute whatever the outcome.
            progressDialog = ProgressDialog.show(BluetoothDeviceActivity.this,
                                                 getResources().getString(R.string.txtTSLConnecting),
                                                 getResources().getString(R.string.lblConnecting));
        }
    }

    /*
     * Connect the device method
     */
    protected void doAfterConnection() {
    }

    /*
     * Disconnect the device method
     */
    protected void doAfterDisconnect() {
    }

    /*
     * Fill the TagMap with the EPC data
     */
    protected void fillTagsMap(EmbiTagDTO[] tagDTOArray) {
    }

    /**
     * Determines when the connection should be stop
     * 
     */
    public class DisconnectingThread extends Thread {
        /**
         * The 5300 ms window counts from construction. mustStop is written only by this thread, so
         * at most one disconnect happens per thread.
         */
        private long    endTime     = System.currentTimeMillis() + 5300;
        private boolean mustStop;

        // CONSTRUCTOR.
        public DisconnectingThread() {
            super("DISCONNECTING THREAD");
        }

        // ALGORITHM:
        // CONTINUALLY IN 5.3 SECONDS AFTER THE DISCONNECT METHOD CALLED:
        // 1. IF NOT MUST STOP/ IF THE CONNECTION STATUS IS CONNECTED
        // (AT THE FIRST TIME THE DISCONNECT METHOD CAN BE CALLED
        // BETWEEN THE CURRENT AND NEW SCANNING ACTIVITY)
        // => DISCONNECT
        // 2. NEXT, IF NOT MUST STOP AND IF ONLY LESS THAN 200MS TO THE END TIME => DISCONNECT
        public void run() {
            // IF NOT MUST STOP AND THERE ARE STILL 5300 MS FROM DISCONNECT, TRY TO DISCONNECT
            while (LinenAssistantApp.isScanningActivityClosed() &&
                   System.currentTimeMillis() < endTime && !mustStop) {
                // 1. IF THE CONNECTION STATUS IS CONNECTED
                if (((LinenAssistantApp) getApplication()).getCommander().getConnectionState() ==
                    AsciiCommander.ConnectionState.CONNECTED) {
                    // - DISCONNECT
                    disconnectDeviceNew();
                    // A CONNECTED state triggers the disconnect as soon as it is seen. If the
                    // scanning activity is marked open again before then, the loop exits without
                    // disconnecting.
                    mustStop = true;
                }
                // 2. IF NOT MUST STOP AND IF ONLY LESS THAN 200MS TO THE END TIME => DISCONNECT
                if (LinenAssistantApp.isScanningActivityClosed() && !mustStop &&
                    (endTime - System.currentTimeMillis()) <= 200) {
                    // When the state never reaches CONNECTED, the disconnect happens on the first
                    // pass with 200 ms or less left. For a thread built at time t, that is from t
                    // + 5100 ms.
                    disconnectDeviceNew();
                    mustStop = true;

                }
            }
        }
    }

    /*
     * Disconnect the device method
     */
    protected void disconnectDeviceNew() {
        // Unlike disconnectDevice, doAfterDisconnect is not called. This runs on
        // DisconnectingThread, not the UI thread.
        mDevice = null;
        getCommander().disconnect();
    }

    /**
     * Only asks the commander to connect; nothing here waits for the link. TSLAsyncTaskConnecting
     * shows the polling used to wait for it. An invalid stored address makes getRemoteDevice throw
     * IllegalArgumentException.
     */
    protected void connectToTSLDevice() {
        // GET DEVICE FROM STORED ADDRESS
        mDevice = mBluetoothAdapter.getRemoteDevice(LinenAssistantApp.getDevicePreferences()
                                                                               .getBlueToothDeviceAddress());
        if (mDevice != null) {
            // CONNECT TO DEVICE
            getCommander().connect(mDevice);
        }
    }

    /**
     * Registers this activity as both EmbiVentory listeners, shows the stopped indicators, and
     * registers the broadcast receiver if none is registered yet. For reader type 3,
     * initEmbiVentoryButtonLayout must run first, because setStateBottomButton then uses the
     * indicator views it looks up.
     */
    protected void initEmbiVentoryReader() {
        EmbiVentoryConfigManager.init(getApplicationContext(), this);
        EmbiVentoryConfigManager.setEmbiDeviceListener(this);
        EmbiVentoryConfigManager.setEmbiNotificationListener(this);
        setStateBottomButton(false);
        startBroadcastReceiver();
    }

    /**
     * The button layout is hidden unless the reader type is 3. Only then are the views looked up,
     * so the indicator fields stay null for other types; setStateBottomButton checks the type
     * before using them.
     */
    protected void initEmbiVentoryButtonLayout() {
        embiVentoryButtonLayout = (RelativeLayout) findViewById(R.id.relativeInventoryLayout);
        embiVentoryButtonLayout.setVisibility(View.GONE);
        if (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 3) {
            embiVentoryButtonLayout.setVisibility(View.VISIBLE);
            embiVentoryStartStopButton = (Button) findViewById(R.id.startStopButtonRfid);
            redIndicator = (ImageView) findViewById(R.id.image_indicateur_rouge_rfid);
            greenIndicator = (ImageView) findViewById(R.id.image_indicateur_vert_rfid);
            linearStartLayout = (LinearLayout) findViewById(R.id.linearStartLayout);
            linearStopLayout = (LinearLayout) findViewById(R.id.linearStopLayout);
            embiVentoryStartStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOrStopInventoryCommand();
                }
            });
            setStateBottomButton(false);
        }
    }

    /**
     * Ignored while the reader is not connected. readerIsStarted changes only when a notification
     * arrives, so two quick presses before a reply both send the same command.
     */
    private void startOrStopInventoryCommand() {
        if (EmbiVentoryConfigManager.isConnected()) {
            if (readerIsStarted) {
                executeStopOperationCommand();
            } else {
                executeStartInventoryCommand();
            }
        }
    }

    /**
     * A NullPointerException is treated as a lost reader: the manager is marked disconnected, the
     * device is reset, the notification listener is detached and the screen closes. The stop and
     * erase commands below handle errors the same way.
     */
    private void executeStartInventoryCommand() {
        try {
            EmbiVentoryConfigManager.getEmbiAPI().getEmbiCoreAPI().startInventory2();
        } catch (InstantiationException | EmbiDeviceException e) {
            LaLog.e(TAG, "", e);
        } catch (NullPointerException e) {
            LaLog.e(TAG, "", e);
            EmbiVentoryConfigManager.setConnected(false);
            EmbiVentoryConfigManager.resetDevice();
            EmbiVentoryConfigManager.setEmbiNotificationListener(null);
            finish();
        }
    }

    private void executeStopOperationCommand() {
        try {
            EmbiVentoryConfigManager.getEmbiAPI().getEmbiCoreAPI().stopOperation();
        } catch (InstantiationException | EmbiDeviceException e) {
            LaLog.e(TAG, "", e);
        } catch (NullPointerException e) {
            LaLog.e(TAG, "", e);
            EmbiVentoryConfigManager.setConnected(false);
            EmbiVentoryConfigManager.resetDevice();
            EmbiVentoryConfigManager.setEmbiNotificationListener(null);
            finish();
        }
    }

    /**
     * The matching ERASE_TAG_LIST notification clears readTags when it reports success.
     */
    private void executeEraseTagListCommand() {
        try {
            EmbiVentoryConfigManager.getEmbiAPI().getEmbiCoreAPI().eraseTagList();
        } catch (InstantiationException | EmbiDeviceException e) {
            LaLog.e(TAG, "", e);
        } catch (NullPointerException e) {
            LaLog.e(TAG, "", e);
            EmbiVentoryConfigManager.setConnected(false);
            EmbiVentoryConfigManager.resetDevice();
            EmbiVentoryConfigManager.setEmbiNotificationListener(null);
            finish();
        }
    }

    /**
     * The parameter shadows the field, and the indicators follow the parameter. When connected,
     * started shows the green indicator and start layout, while stopped shows the red indicator
     * and stop layout. When disconnected, the red pair is always shown.
     */
    private void setStateBottomButton(boolean readerIsStarted) {
        if (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 3) {
            if (EmbiVentoryConfigManager.isConnected()) {
                redIndicator.setVisibility(readerIsStarted ? View.GONE : View.VISIBLE);
                linearStopLayout.setVisibility(readerIsStarted ? View.GONE : View.VISIBLE);
                greenIndicator.setVisibility(readerIsStarted ? View.VISIBLE : View.GONE);
                linearStartLayout.setVisibility(readerIsStarted ? View.VISIBLE : View.GONE);
            } else {
                greenIndicator.setVisibility(View.GONE);
                linearStartLayout.setVisibility(View.GONE);
                redIndicator.setVisibility(View.VISIBLE);
                linearStopLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on ReconnectingThread once it is told to stop. It stops a running inventory, erases the
     * reader's tag list, re-registers this activity as device listener, then disconnects and
     * resets before the subclass hook runs.
     */
    private void disconnectEmbiVentoryReader() {
        if (readerIsStarted) {
            executeStopOperationCommand();
            readerIsStarted = false;
        }
        executeEraseTagListCommand();
        EmbiVentoryConfigManager.setEmbiDeviceListener(this);
        EmbiVentoryConfigManager.disconnectReader();
        EmbiVentoryConfigManager.resetDevice();
        doAfterDisconnect();
    }

    /**
     * receiverRegistered is static, so across all instances at most one receiver registered here
     * is active. It is registered on the application context, so it stays until
     * stopBroadcastReceiver runs in the instance that holds it.
     */
    private void startBroadcastReceiver() {
        if (!receiverRegistered) {
            bReceiver = new EmbiBroadcastReceiver();
            getApplicationContext().registerReceiver(bReceiver, bReceiver.getIntentFilter());
            receiverRegistered = true;
        }
    }

    /**
     * Only the instance that registered the receiver has a non-null bReceiver, so calls from other
     * instances do nothing.
     */
    protected void stopBroadcastReceiver() {
        if ((getApplicationContext() != null) && receiverRegistered && (bReceiver != null)) {
            getApplicationContext().unregisterReceiver(bReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onDeviceDisconnected() {
        // Clearing the visible flag makes the next DoWhileConnectingToEmbiVentory run start
        // Bluetooth discovery again.
        EmbiVentoryConfigManager.setConnected(false);
        EmbiVentoryConfigManager.setIsDeviceVisible(false);
    }

    /**
     * Commands are matched by their numeric code. START_INVENTORY_v2 marks the reader started
     * whether or not it succeeded, and passes any non-empty tag array to fillTagsMap.
     * STOP_OPERATION and ERASE_TAG_LIST act only on success. The indicators are refreshed after
     * every call, including a null notification.
     */
    public void onMessageReceived(EmbiNotificationDTO embiNotificationDTO) {
        if (embiNotificationDTO != null) {
            if (embiNotificationDTO.getCommand() == EmbiCoreAPICommand.START_INVENTORY_v2.getCommand()) {
                readerIsStarted = true;
                if ((embiNotificationDTO.getTagDTOArray() != null)
                    && (embiNotificationDTO.getTagDTOArray().length > 0)) {
                    fillTagsMap(embiNotificationDTO.getTagDTOArray());
                }
            } else if (embiNotificationDTO.getCommand() == EmbiCoreAPICommand.STOP_OPERATION.getCommand()) {
                if (embiNotificationDTO.isSuccess()) {
                    readerIsStarted = false;
                }
            } else if (embiNotificationDTO.getCommand() == EmbiCoreAPICommand.ERASE_TAG_LIST.getCommand()) {
                if (embiNotificationDTO.isSuccess()) {
                    readTags.clear();
                }
            }
        }
        setStateBottomButton(readerIsStarted);
    }

    /**
     * Returns the live map itself, so changes made by callers are seen by this class.
     */
    protected Map<String, TagProperty> getUniqueItemsRSSI() {
        return uniqueItemsRSSI;
    }

    /**
     * Check if the EPC numbers are in the real-time inventory tags or not
     * 
     * @return true if in, or return false if not
     */
    protected boolean isValid(String epcCode, List<ScanTransaction> itemsList) {
        // Linear search through the list; an empty list or a null epcCode gives false. An item
        // whose id code is null throws NullPointerException.
        for (ScanTransaction item : itemsList) {
            if (item.getIdCode().equals(epcCode)) return true;
        }
        return false;
    }

    /**
     * Connection timeouts reported by the EmbiVentory layer are ignored.
     */
    @Override
    public void connectionTimeout(long milliseconds) {
    }

    /**
     * Starts discovery if needed and waits until the EmbiVentory reader is connected
     */
    private class DoWhileConnectingToEmbiVentory
                                       extends AsyncTask<String, Void, String> {
        /**
         * Does nothing without an adapter or with Bluetooth off. Otherwise it starts discovery
         * only when the device is not visible and no discovery is running. It then polls once a
         * second, as two 500 ms halves each preceded by doWhileConnecting, until the manager
         * reports a connection. The string argument is ignored.
         */
        @Override
        protected String doInBackground(String... params) {
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                        if (!EmbiVentoryConfigManager.isDeviceVisible()
                            && !mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.startDiscovery();
                        }
                        while (!EmbiVentoryConfigManager.isConnected()) {
                            connected = false;
                            try {
                                doWhileConnecting();
                                Thread.sleep(500);
                                doWhileConnecting();
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                LaLog.d(TAG, "", e);
                            }
                        }
                }
            }
            return null;
        }

    }

    // ///////////////////////////////////////////////////////////
    // MARK THE SCANNING ACTIVITY AS OPENED WHEN AN EXTERNAL    //
    // BARCODE READER IS CONFIGURED                             //
    // ///////////////////////////////////////////////////////////
    protected void setScanningActivityOpenedForBarcodeReader() {
        // Only external barcode readers (neither NONE nor INTEGRATED) clear the closed flag.
        // DisconnectingThread loops only while that flag is set, so clearing it here stops a
        // pending disconnect.
        if ((LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != BarcodeReaderType
                                                                                                  .objectToCode(BarcodeReaderType.NONE))
            && (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != BarcodeReaderType
                                                                                                     .objectToCode(BarcodeReaderType.INTEGRATED))) {
            LinenAssistantApp.setScanningActivityClosed(false);
        }
    }

    protected void connectToOrcaUhfReader() {
        // A failed connection shows a toast. An exception while switching the module on is only
        // printed, and orcaConnected stays true.
        orcaConnected = connector.connectCom(UHF_SERIAL_PORT, BAUD_RATE);
        if (orcaConnected) {
            try {
                ModuleManager.newInstance().setUHFStatus(true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtOrcaConnection), Toast.LENGTH_SHORT).show();
        }
    }

    protected void connectToOrcaScanReader() {
        orcaConnected = scannerConnector.connectCom(SCANNER_SERIAL_PORT, BAUD_RATE);
        if (orcaConnected) {
            try {
                ModuleManager.newInstance().setScanStatus(true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtOrcaConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same codes 0 to 2 that select the commander loop in ReconnectingThread.
     */
    protected boolean isTSLUhfReader() {
        return ((LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 0)
                || (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 1) 
                || (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 2));
    }

    /**
     * Checks the main barcode reader preference; isTSLBarcodeReaderDN checks the separate
     * getBarcodeReaderTypeDN preference against the same three types.
     */
    protected boolean isTSLBarcodeReader() {
        return ((LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == BarcodeReaderType
                                                                                                      .objectToCode(BarcodeReaderType.TSL1128))
                 || (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == BarcodeReaderType
                                                                                                          .objectToCode(BarcodeReaderType.TSL1153)) 
                        || (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == BarcodeReaderType
                                                                                                                 .objectToCode(BarcodeReaderType.TSL1166)));
    }

    protected boolean isTSLBarcodeReaderDN() {
        return ((LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() == BarcodeReaderType
                                                                                                        .objectToCode(BarcodeReaderType.TSL1128))
                 || (LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() == BarcodeReaderType
                                                                                                            .objectToCode(BarcodeReaderType.TSL1153)) 
                        || (LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() == BarcodeReaderType
                                                                                                                   .objectToCode(BarcodeReaderType.TSL1166)));
    }

    /**
     * The reader instance is fetched only once; later calls do nothing while it is set. The init
     * task is skipped on x86 and x86_64 ABIs, read from SUPPORTED_ABIS from Lollipop on and from
     * CPU_ABI before that. Exceptions are logged.
     */
    protected void initMBA5RFIDReader() {
        try {
            if (mUHFReaderMBA5 == null) {
                mUHFReaderMBA5 = RFIDWithUHFUART.getInstance();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    List<String> abis = Arrays.asList(Build.SUPPORTED_ABIS);
                    if (!abis.contains("x86") && !abis.contains("x86_64")) {
                        new MBA5InitTask(new WeakReference<>(this), mUHFReaderMBA5, false).execute();
                    }
                }
                else {
                    if (!"x86".equals(Build.CPU_ABI) && !"x86_64".equals(Build.CPU_ABI)) {
                        new MBA5InitTask(new WeakReference<>(this), mUHFReaderMBA5, false).execute();
                    }
                }
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
    }
    
    /**
     * Empty hook called with true after an MBA5 inventory starts and with false after one stops.
     */
    public void setMBA5Status(boolean mba5Status) {
    }

    /**
     * Needs mUHFReaderMBA5 set before execute. init runs in the background; on success
     * doAfterConnection runs on the UI thread.
     */
    public class MBAReaderUHFModeInitTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return mUHFReaderMBA5.init();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                LaLog.d(TAG, getResources().getString(R.string.txtMBAUHFCannotConnect));
            } else {
                LaLog.d(TAG, getResources().getString(R.string.txtMBAUHFConnectSuccessfull));
                doAfterConnection();
            }
        }

    }
    
    //****************************** MBA5 BARCODE READER *****************************
    public class MBAReaderBarcodeModeInitTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // The reader is fetched lazily and opened only when it is not already powered on. If
            // it is already on, open is skipped and the task reports false.
            if (mBarcodeReaderMBA5 == null) {
                mBarcodeReaderMBA5 = Barcode2DWithSoft.getInstance();
            }
            boolean isOpened = false;
            if ((null != mBarcodeReaderMBA5) && !mBarcodeReaderMBA5.isPowerOn()) {
                isOpened = mBarcodeReaderMBA5.open(getApplicationContext());
            }
            return isOpened;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The settings are written only after a successful open, in this order, before the
                // connected toast. Subclasses other than the department and delivery screens get
                // no toast.
                mBarcodeReaderMBA5.setParameter(324, 1);
                mBarcodeReaderMBA5.setParameter(300, 0x00);
                mBarcodeReaderMBA5.setParameter(361, 0x00);
                mBarcodeReaderMBA5.setParameter(6, 1);
                mBarcodeReaderMBA5.setParameter(22, 0);
                mBarcodeReaderMBA5.setParameter(23, 0x37);
                if (BluetoothDeviceActivity.this instanceof BluetoothDepartmentActivity) {
                    CustomToast.showShortBottom(BluetoothDeviceActivity.this, R.string.txtMBADepartmentBarcodeReaderConnected);
                } else if (BluetoothDeviceActivity.this instanceof SelectDeliveryActivity) {
                    CustomToast.showShortBottom(BluetoothDeviceActivity.this, R.string.txtMBADeliveryBarcodeReaderConnected);
                }

            } else {
                CustomToast.showShortBottom(BluetoothDeviceActivity.this, R.string.msgBarcodeRNotConnected);
                LaLog.d(TAG, getResources().getString(R.string.txtMBABarcodeCannotConnect));
            }
        }
    }

    // ///////////////////////////////////////////////////////////////
    // START SCANNING AN EAN BARCODE / QRCODE / DATAMATRIX
    // WHEN USING MBA5 DEVICE
    // ///////////////////////////////////////////////////////////////
    protected void scanBarcodeWithMBA() {
    }

    @Override
    protected void onDestroy() {
        // The tone generator holds native audio resources until it is released; after this,
        // playSound and playSound2 stay silent.
        super.onDestroy();
        // The tone generator holds native audio resources until it is released.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first key-down of a held button acts. The UHF reader
        // takes priority over the barcode reader. Repeats are still consumed, so they never reach
        // super. Each fresh press toggles UHF inventory through readUHFWithMBA.
        switch (keyCode) {
            case MBA5_BUTTON_TYPE3:
            case MBA5_BUTTON_TYPE2:
            case MBA5_BUTTON_TYPE1:
                if (event.getRepeatCount() == 0) {
                    if (mUHFReaderMBA5 != null) {
                        readUHFWithMBA();
                    } else if (mBarcodeReaderMBA5 != null) {
                        scanBarcodeWithMBA();
                    }
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case MBA5_BUTTON_TYPE3:
            case MBA5_BUTTON_TYPE2:
            case MBA5_BUTTON_TYPE1:
                // Releasing a trigger stops a barcode scan. With no barcode reader the case falls
                // through to default, and super handles the key.
                if (mBarcodeReaderMBA5 != null && event.getRepeatCount() == 0) {
                    mBarcodeReaderMBA5.stopScan();
                    return true;
                }
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Started only after loopFlagMBA is set, and ends once stopInventory clears it. A null from
     * readTagFromBuffer means nothing is buffered, and the loop polls again straight away.
     */
    class MBAReaderUHFTagThread extends Thread {
        private int mBetween = 80;

        public void run() {

            String tid = null;

            while (loopFlagMBA) {

                UHFTAGInfo tagInfo = mUHFReaderMBA5.readTagFromBuffer();
                if (tagInfo != null) {
                    tid = tagInfo.getTid();
                    // An empty TID, or one of the two zero-filled forms of 16 and 24 characters,
                    // counts as no TID. tid then becomes empty and only the EPC part is sent.
                    if ((tid.length() != 0) && !tid.equals("0000000000000000") && !tid.equals("000000000000000000000000")) {
                        tid = "TID:" + tid + "\n";
                    } else {
                        tid = "";
                    }
                    Log.i("data", "EPC:" + tagInfo.getEPC() + "|" + tid);

                    Message message = readingHandler.obtainMessage();
                    // For a tag with TID ABCD, EPC 1234 and RSSI -60.5, the message is
                    // "TID:ABCD\nEPC: 1234 RSSI: -60.5". Without a TID it starts at "EPC:".
                    // readingHandler delivers it on its own looper.
                    message.obj = tid + "EPC: " + tagInfo.getEPC() + " RSSI: " + tagInfo.getRssi();
                    readingHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Each fresh trigger press alternates between starting and stopping, following startStopMBA.
     */
    private void readUHFWithMBA() {
        if (startStopMBA) {
            startInventoryReadingWithMBA();
        } else {
            stopInventoryReadingWithMBA();
        }
    }

    /**
     * Resets the toggle so the next press starts again. stopInventory acts only while the reading
     * loop is running.
     */
    protected void stopInventoryReadingWithMBA() {
        if (mUHFReaderMBA5 != null) {
            startStopMBA = true;
            stopInventory();
        }
    }

    /**
     * The toggle flips before the reader call. If startInventoryTag fails, stopInventory does
     * nothing because loopFlagMBA is still false. The next press then runs
     * stopInventoryReadingWithMBA, which only resets the toggle, and a third press tries to start
     * again.
     */
    private void startInventoryReadingWithMBA() {
        startStopMBA = false;
        if (mUHFReaderMBA5.startInventoryTag()) {
            // The flag must be true before the thread starts, or its loop ends at once. The
            // TagFinderActivity power slider stays disabled while the inventory runs.
            loopFlagMBA = true;
            CustomToast.showShortBottom(this, R.string.txtInventoryStarted);
            setMBA5Status(true);
            new MBAReaderUHFTagThread().start();
            if (this instanceof TagFinderActivity) {
                ((TagFinderActivity)this).getPowerSeekBar().setEnabled(false);
            }
        } else {
            stopInventory();
        }
    }

    /**
     * The flag is cleared first so the reading thread leaves its loop. The toast, status hook and
     * slider re-enable follow only if the reader confirms the stop.
     */
    private void stopInventory() {
        if (loopFlagMBA) {
            loopFlagMBA = false;
            if (mUHFReaderMBA5.stopInventory()) {
                CustomToast.showShortBottom(this, R.string.txtInventoryStopped);
                setMBA5Status(false);
                if (this instanceof TagFinderActivity) {
                    ((TagFinderActivity)this).getPowerSeekBar().setEnabled(true);
                }
            }
        }
    }

    /**
     * Nothing happens on a device without the camera feature. Both camera and storage permissions
     * are needed; the camera one is requested first, then the storage one.
     */
    protected void initMBA5BarcodeReader() {
        if (isCameraAvailable()) {
            if (PermissionsUtil.arePermissionsGranted(this, REQUEST_CAMERA, REQUEST_STORAGE)) {
                initialiseMBA5BarcodeReader();
            }
            else if (!PermissionsUtil.arePermissionsGranted(this, REQUEST_CAMERA)) {
                PermissionsUtil.checkPermissionAndDoAction(this, REQUEST_CAMERA);
            }
            else if (!PermissionsUtil.arePermissionsGranted(this, REQUEST_STORAGE)) {
                PermissionsUtil.checkPermissionAndDoAction(this, REQUEST_STORAGE);
            }
        }
    }

    protected void initialiseMBA5BarcodeReader() {
        new MBAReaderBarcodeModeInitTask().execute();

    }

    /**
     * free() releases the reader; the log line is written only on success. The field keeps its
     * reference.
     */
    protected void stopMBAUHFReader() {
        if ((mUHFReaderMBA5 != null) && mUHFReaderMBA5.free()) {
            LaLog.d(TAG, getResources().getString(R.string.txtMBAUHFDisconnected));
        }
    }

    /**
     * Stops any scan in progress before closing the reader.
     */
    protected void stopMBABarcodeReader() {
        if (mBarcodeReaderMBA5 != null) {
            mBarcodeReaderMBA5.stopScan();
            if (mBarcodeReaderMBA5.close()) {
                LaLog.d(TAG,
                    getResources().getString(R.string.txtMBABarcodeDisconnected));
            }
        }
    }

    /**
     * Compares the stored type with the code that UHFTagReaderType maps MBA5 to.
     */
    protected boolean isMBAReaderInUse() {
        return LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == UHFTagReaderType.objectToCode(UHFTagReaderType.MBA5);
    }

    /**
     * Applied only while the commander is connected. The preferred antenna power is set on the
     * command, and updateConfiguration sends it to the reader.
     */
    protected void setDefaultOutputPower(InventoryModel readerSetting) {
        if (getCommander().isConnected()) {
            readerSetting.getCommand().setOutputPower(LinenAssistantApp.getDevicePreferences().getAntennaPower());
            readerSetting.updateConfiguration();
        }
    }
    
    /**
     * True from a start press until the next stop press, even when the start call failed.
     */
    protected boolean isMBA5Started() {
        return !startStopMBA;
    }

    /**
     * FEATURE_CAMERA refers to a rear-facing camera.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permission) {
        // Whichever of the two Bluetooth permissions is granted first, the other is checked and
        // requested if missing. onBluetoothPermissionGranted therefore runs only once both are
        // held. Camera and storage grants are not handled here.
        if (permission == REQUEST_BLUETOOTH_CONNECT) {
            if (PermissionsUtil.arePermissionsGranted(this, PermissionsUtil.REQUEST_BLUETOOTH_SCAN)) {
                onBluetoothPermissionGranted();
            } else {
                PermissionsUtil.checkPermissionAndDoAction(this, REQUEST_BLUETOOTH_SCAN);
            }
        } else if (permission == REQUEST_BLUETOOTH_SCAN) {
            if (PermissionsUtil.arePermissionsGranted(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT)) {
                onBluetoothPermissionGranted();
            } else {
                PermissionsUtil.checkPermissionAndDoAction(this, REQUEST_BLUETOOTH_CONNECT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Each of the four permission kinds is offered the same result. Matching it to requestCode
        // is left to PermissionsUtil.actionOnPermissionGranted.
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, REQUEST_CAMERA);
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, REQUEST_STORAGE);
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, REQUEST_BLUETOOTH_CONNECT);
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, REQUEST_BLUETOOTH_SCAN);
    }
}
