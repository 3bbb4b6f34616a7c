/*
 * Listens for Bluetooth broadcasts and keeps EmbiVentoryConfigManager's visibility and connection
 * flags in step with the reader whose address is stored in the device preferences. Every event
 * that carries a device is logged. The configured reader is marked visible whenever it reports a
 * non-blank name, and an ACL disconnect of that reader clears both flags when a connection was
 * recorded.
 */
package abs.la.util;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class EmbiBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = EmbiBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (device != null) {
            String deviceName = "N/A";
            // Missing names or addresses fall back to "N/A", so the log line and the address
            // comparisons below never receive null.
            String macAddress = "N/A";

            if (device.getName() != null) {
                deviceName = device.getName();
            }
            if (device.getAddress() != null) {
                macAddress = device.getAddress();
            }
            LaLog.d(TAG, "BroadcastReceiver:ACTION" + action + " ;NAME:" + deviceName + ";MAC:" + macAddress + ";CLASS:-1;BOND:-1");

            // Visibility is set on any of the filtered actions, not only on name changes, and it
            // is set back to false only in the disconnect branch below.
            if (device.getName() != null && !device.getName().trim().equals("")) {
                if (macAddress.equals(LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress())) {
                    EmbiVentoryConfigManager.setIsDeviceVisible(true);
                }
            }

            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    && macAddress.equals(LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress())) {
                //Verify if it is connected.
                if (EmbiVentoryConfigManager.isConnected()) {
                    // Both flags are cleared only if a connection was recorded; a disconnect of a
                    // reader that was not connected changes nothing.
                    EmbiVentoryConfigManager.setConnected(false);
                    EmbiVentoryConfigManager.setIsDeviceVisible(false);
                }
            }
        }
    }

    /**
     * @return The IntentFilter for this receiver.
     */
    public IntentFilter getIntentFilter() {
        // Intents from these actions that carry no device extra pass through onReceive without any
        // effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        return intentFilter;
    }

}
