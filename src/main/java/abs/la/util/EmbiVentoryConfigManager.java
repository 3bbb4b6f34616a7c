/*
 * Holds the state of the connection to an Embi reader in static fields and routes the reader API's
 * messages. init creates the ReadingHandler that forwards each message to handleEmbiMessage, and
 * also the Handler used for the connection timeout, so init must run before getEmbiAPI,
 * connectBluetoothReader or handleEmbiMessage. connectBluetoothReader opens a session on the
 * stored Bluetooth device and arms a 10-second timeout. Status messages cancel that timeout or
 * report a disconnection to the EmbiDeviceListener, while high-level notifications are parsed for
 * the firmware version and passed to the EmbiNotificationListener. EmbiBroadcastReceiver and other
 * callers update the visibility and connection flags through the setters.
 */
package abs.la.util;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.activity.embidevice.EmbiDeviceListener;
import abs.la.activity.embidevice.EmbiNotificationListener;
import abs.la.reading.rfid.ReadingHandler;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import com.dravevan.android.api.constant.EmbiMessageType;
import com.dravevan.android.api.hl.EmbiAndroidAPI;
import com.dravevan.api.core.constants.EmbiCoreAPICommand;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.dto.EmbiNotificationDTO;
import com.dravevan.api.core.exception.EmbiDeviceException;

import java.io.IOException;

public class EmbiVentoryConfigManager {

    /**
     * These values are handed to the reader API's sound settings: the OFF value goes to
     * setConfigSound after a session opens, and the ON value goes inside setConfiguration.
     */
    private static final int PARAMETER_SOUND_ON = 0;
    private static final int PARAMETER_SOUND_OFF = 3;

    private static final String TAG = EmbiVentoryConfigManager.class.getName();

    /**
     * Created lazily by getEmbiAPI and then kept; the handler is passed only when it is first
     * created.
     */
    private static EmbiAndroidAPI embiAndroidAPI;
    private static ReadingHandler<Activity> handler;

    /**
     * An empty address and port -1 mean no server is configured; resetDevice restores these values
     * and getDeviceModel tests for them.
     */
    private static String mServerAddress = "";
    private static int mServerPort = -1;
    /**
     * Holds either a BluetoothDevice or a UsbDevice, depending on which setDevice overload ran
     * last.
     */
    private static Object mDevice = null;
    private static String typeDevice;
    private static boolean watchdogEnabled = false;
    private static boolean secureBluetoothMode = false;
    private static boolean isConnected = false;
    private static boolean isDeviceVisible;
    private static EmbiNotificationListener embiNotificationListener;
    /**
     * True from connectBluetoothReader until a CONNECTED_IDLE or disconnection message arrives;
     * the timeout runnable reports only while it is still true.
     */
    private static boolean isConnectionAsked = false;
    private static Runnable connectionTimeoutRunnable;
    private static Handler timeoutHandler;
    private static EmbiDeviceListener embiDeviceListener;
    /**
     * The last high-level notification received. onMessageReceived clears it once a notification
     * listener has taken it, so it stays set only while no listener is registered.
     */
    public static EmbiNotificationDTO eNotification;
    private static String deviceFirmwareVersion;
    private static Float floatDeviceFirmwareVersion;

    /**
     * Return an instance of the Embi API.
     *
     * @return the Embi Android API instance.
     * @throws InstantiationException
     */
    public static EmbiAndroidAPI getEmbiAPI() throws InstantiationException {
        // The first call constructs the API with the handler current at that moment, so init
        // should come first. The instance is reused afterwards, even after setHandler.
        if (embiAndroidAPI == null) {
            embiAndroidAPI = new EmbiAndroidAPI(handler);
        }
        return embiAndroidAPI;
    }

    public static void init(Context context, final Activity hostActivity) {
        EmbiVentoryConfigManager.handler = new ReadingHandler<Activity>(hostActivity) {
            public void handleMessage(Message message, Activity activity) {
                handleEmbiMessage(message);
            }
        };
        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one, such as the UI thread.
        timeoutHandler = new Handler();
    }

    public static String getServerAddress() {
        return mServerAddress;
    }

    public static void setServerAddress(String mServerAddress) {
        EmbiVentoryConfigManager.mServerAddress = mServerAddress;
    }

    public static int getServerPort() {
        return mServerPort;
    }

    public static void setServerPort(int mServerPort) {
        EmbiVentoryConfigManager.mServerPort = mServerPort;
    }

    public static Object getDevice() {
        return mDevice;
    }

    public static void setDevice(BluetoothDevice bluetoothDevice) {
        mDevice = bluetoothDevice;
    }

    public static void setDevice(UsbDevice usbDevice) {
        mDevice = usbDevice;
    }

    public static String getTypeDevice() {
        return typeDevice;
    }

    public static void setTypeDevice(String typeDevice) {
        EmbiVentoryConfigManager.typeDevice = typeDevice;
    }

    public static void setEmbiNotificationListener(EmbiNotificationListener embiNotificationListener) {
        EmbiVentoryConfigManager.embiNotificationListener = embiNotificationListener;
    }

    public static EmbiNotificationListener getEmbiNotificationListener() {
        return EmbiVentoryConfigManager.embiNotificationListener;
    }

    /**
     * Handle Embi notification messages
     *
     * @param msg: Message object.
     */
    public static void handleEmbiMessage(Message msg) {
        LaLog.d(TAG, EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode() + " " + EmbiMessageType.STATUS_MESSAGE.getCode());
        LaLog.d(TAG, msg.what + " " + msg.arg1 + " " + msg.arg2);

        // msg.what selects the kind of message; the status branch compares msg.obj by identity
        // against the API's state constants.
        if (EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode() == msg.what) {
            eNotification = (EmbiNotificationDTO) msg.obj;
            onMessageReceived(eNotification);

        } else if (EmbiMessageType.STATUS_MESSAGE.getCode() == msg.what) {
            LaLog.d(TAG, msg.obj + "");

            if (EmbiCoreAPIState.CONNECTED_IDLE == msg.obj) {
                // Reaching the idle connected state cancels the pending connection timeout, so
                // connectionTimeout is not reported for this attempt.
                timeoutHandler.removeCallbacks(connectionTimeoutRunnable);
                connectionTimeoutRunnable = null;
                timeoutHandler = new Handler();

                isConnectionAsked = false;

            } else if (EmbiCoreAPIState.DISCONNECTED == msg.obj) {
                // Without a registered EmbiDeviceListener, a DISCONNECTED status changes no state
                // at all, not even isConnected.
                if (embiDeviceListener != null) {
                    timeoutHandler.removeCallbacks(connectionTimeoutRunnable);
                    connectionTimeoutRunnable = null;
                    timeoutHandler = new Handler();

                    isConnectionAsked = false;
                    isConnected = false;
                    LaLog.d(TAG, "disconnection1");
                    embiDeviceListener.onDeviceDisconnected();
                }

            }
        } else if (EmbiMessageType.DEVICE_DISCONNECTED.getCode() == msg.what) {
            // Applies the same reset as the DISCONNECTED status, again only when a device listener
            // is registered.
            if (embiDeviceListener != null) {
                timeoutHandler.removeCallbacks(connectionTimeoutRunnable);
                connectionTimeoutRunnable = null;
                timeoutHandler = new Handler();

                isConnectionAsked = false;
                isConnected = false;

                LaLog.d(TAG, "disconnection2");

                embiDeviceListener.onDeviceDisconnected();
            }
        }
    }

    public static Runnable getConnectionTimeoutRunnable() {
        return connectionTimeoutRunnable;
    }

    /**
     * Perform the pre-processing of all messages and dispatch to a notification listener.
     *
     * @param eNotification notification object.
     */
    public static void onMessageReceived(EmbiNotificationDTO eNotification) {
        // A successful firmware-version reply with at least one string marks the reader connected
        // and records the version. Its first two dotted parts become a float: "2.5.13" gives 2.5,
        // and "3" gives 3.0. A part that is not numeric makes Float.valueOf throw
        // NumberFormatException.
        if (eNotification.isSuccess() && eNotification.getCommand() == EmbiCoreAPICommand.GET_FIRMWARE_VERSION.getCommand()) {
            if (eNotification.getResultStringArrayData() != null && eNotification.getResultStringArrayData().length > 0) {

                isConnected = true;

                deviceFirmwareVersion = eNotification.getResultStringArrayData()[0];
                String[] arr = deviceFirmwareVersion.split("[.]");
                floatDeviceFirmwareVersion = null;
                if (arr.length > 0) {
                    String aux = "";
                    if (arr.length > 1) {
                        aux = arr[0] + "." + arr[1];
                    } else {
                        aux = arr[0] + ".0";
                    }
                    floatDeviceFirmwareVersion = Float.valueOf(aux);
                }

                String device = getDeviceModel();
                LaLog.d(TAG, "device: " + device + " - Firmware version: " + floatDeviceFirmwareVersion);
            }
        }

        // Notifications are forwarded whatever their command, but only when a listener is
        // registered; otherwise eNotification keeps the last one.
        if (embiNotificationListener != null) {
            embiNotificationListener.onMessageReceived(eNotification);
            EmbiVentoryConfigManager.eNotification = null;
        }
    }

    /**
     * Esta función abre la conexión con el lector Bluetooth.
     */
    public static void connectBluetoothReader() throws EmbiDeviceException, InstantiationException, IOException {
        // The flags are reset and the timeout runnable built before openSession, so if openSession
        // throws, isConnectionAsked stays true and nothing is posted. mDevice must hold a
        // BluetoothDevice, or the cast throws ClassCastException.
        isConnected = false;
        isConnectionAsked = true;
        connectionTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isConnected) {
                    if (isConnectionAsked) {
                        // Fires after the 10-second delay and needs a registered
                        // EmbiDeviceListener at that time. It reports only if isConnected is false
                        // and no status message has cleared isConnectionAsked.
                        embiDeviceListener.connectionTimeout(10000L);
                    }
                }
            }
        };
        getEmbiAPI().openSession((BluetoothDevice) mDevice, false, false);

        // After the session opens, the reader's sound is switched off first, then the
        // configuration is sent with the antenna power from the device preferences, and only then
        // is the 10-second timeout posted.
        isConnected = true;
        stopEmbiSound();
        executeSetConfigurationCommand();
        timeoutHandler.postDelayed(connectionTimeoutRunnable, 10000L);
    }

    private static void stopEmbiSound() {
        try {
            // Failures are only logged, so connecting carries on without the sound change.
            getEmbiAPI().getEmbiCoreAPI().setConfigSound(PARAMETER_SOUND_OFF);
        } catch (InstantiationException | EmbiDeviceException e) {
            LaLog.e(TAG, "", e);
        }
    }

    /**
     * Esta función cierra la conexión con el lector abierta por {@link #connectBluetoothReader()}.
     */
    public static void disconnectReader() {
        try {
            // An EmbiDeviceException reports a disconnection to the listener. A
            // NullPointerException instead resets the connection flag, the device, the server
            // settings and the notification listener.
            getEmbiAPI().closeSession();
        } catch (InstantiationException e) {
            LaLog.e(TAG, "", e);
        } catch (EmbiDeviceException e) {
            LaLog.e(TAG, "", e);
            embiDeviceListener.onDeviceDisconnected();
        } catch (NullPointerException e) {
            LaLog.e(TAG, "", e);
            setConnected(false);
            resetDevice();
            setEmbiNotificationListener(null);
        }
    }

    public static void resetDevice() {
        mDevice = null;
        mServerAddress = "";
        mServerPort = -1;
    }

    public static EmbiDeviceListener getEmbiDeviceListener() {
        return embiDeviceListener;
    }

    public static void setEmbiDeviceListener(EmbiDeviceListener embiDeviceListener) {
        EmbiVentoryConfigManager.embiDeviceListener = embiDeviceListener;
    }

    public static String getDeviceModel() {
        // Returns "EMST" only when no device object is stored and both a server address and a port
        // are set. With a Bluetooth or USB device, or with nothing configured, the result is
        // "UITES".
        String device = "UITES";
        if (getDevice() instanceof BluetoothDevice) {
            String nombre = ((BluetoothDevice) getDevice()).getName();
        } else if (getDevice() instanceof UsbDevice) {
            String nombre = ((UsbDevice) getDevice()).getDeviceName();
        } else {
            // No device object but a server address and port: EMST
            if (getDevice() == null) {
                if (!mServerAddress.equals("") && mServerPort != -1) {
                    device = "EMST";
                }
            }
        }
        return device;
    }

    public static String getDeviceFirmwareVersion() {
        return deviceFirmwareVersion;
    }

    public static Float getFloatDeviceFirmwareVersion() {
        return floatDeviceFirmwareVersion;
    }

    public static boolean getWatchdogEnabled() {
        return watchdogEnabled;
    }

    public static void setWatchdogEnabled(boolean watchdogEnabled) {
        EmbiVentoryConfigManager.watchdogEnabled = watchdogEnabled;
    }

    public static boolean getSecureBluetoothMode() {
        return secureBluetoothMode;
    }

    public static void setSecureBluetoothMode(boolean secureBluetoothMode) {
        EmbiVentoryConfigManager.secureBluetoothMode = secureBluetoothMode;
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static void setConnected(boolean isConnected) {
        EmbiVentoryConfigManager.isConnected = isConnected;
    }

    public static void setHandler(ReadingHandler<Activity> handler) {
        EmbiVentoryConfigManager.handler = handler;
    }

    /**
     * @return Whether the Bluetooth device is currently visible in the search list or not.
     */
    public static boolean isDeviceVisible() {
        return isDeviceVisible;
    }

    /**
     * @param isDeviceVisible Whether the Bluetooth device is currently visible in the search list or not.
     */
    public static void setIsDeviceVisible(boolean isDeviceVisible) {
        EmbiVentoryConfigManager.isDeviceVisible = isDeviceVisible;
    }

    private static void executeSetConfigurationCommand() {
        try {
            // Failures are only logged; connectBluetoothReader continues and posts the timeout
            // anyway.
            getEmbiAPI().getEmbiCoreAPI().setConfiguration(
                    LinenAssistantApp.getDevicePreferences().getAntennaPower(),
                    PARAMETER_SOUND_ON, 0, 0, 0);
        } catch (InstantiationException | EmbiDeviceException e) {
            LaLog.e(TAG, "", e);
        }
    }

}
