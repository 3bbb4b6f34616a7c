/*
 * Exercises the static Bluetooth reader link of EmbiVentoryConfigManager, with
 * ShadowEmbiBluetoothDevice handling the device and the tags read from a temporary file named by
 * the system property stubs.reader.tags. The first test runs connect, inventory, firmware query
 * and disconnect in that order. Each step polls the main looper until its listener has seen the
 * result. The second test feeds EmbiBroadcastReceiver link-lost intents for two addresses and
 * checks that only the address stored in the device preferences clears the connected flag.
 */
package abs.la.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dravevan.api.core.dto.EmbiNotificationDTO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import abs.la.LinenAssistantApp;
import abs.la.activity.embidevice.EmbiDeviceListener;
import abs.la.host.ShadowEmbiBluetoothDevice;

/** The app's EmbiVentory link over Bluetooth, against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbiBluetoothDevice.class)
public class EmbiVentoryConfigManagerTest {

    /**
     * Written one per line to the tag file and expected back in this order, one notification per
     * tag.
     */
    private static final List<String> TAGS = Arrays.asList("E28011700000020A1B2C3D01", "E22BA3507915AAD95C2BB120");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * System properties are process-wide, so the tag file setting is removed after each test
     * rather than left for later ones.
     */
    @After
    public void clearTags() {
        System.clearProperty("stubs.reader.tags");
    }

    @Test
    public void bluetoothReaderHandsTagsAndFirmwareToTheAppAndReportsItsLoss() throws Exception {
        File tags = folder.newFile("tags.txt");
        Files.write(tags.toPath(), TAGS);
        System.setProperty("stubs.reader.tags", tags.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> epcs = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that the test method reads,
        // since captured locals must be effectively final.
        boolean[] disconnected = { false };
        EmbiVentoryConfigManager.init(activity, activity);
        // Only notifications carrying exactly one tag are counted, so answers with no tag array,
        // such as the firmware answer, are ignored.
        EmbiVentoryConfigManager.setEmbiNotificationListener((EmbiNotificationDTO n) -> {
            if (n.getTagDTOArray() != null && n.getTagDTOArray().length == 1) epcs.add(n.getTagDTOArray()[0].getEpc());
        });
        EmbiVentoryConfigManager.setEmbiDeviceListener(new EmbiDeviceListener() {
            @Override
            public void onDeviceDisconnected() {
                disconnected[0] = true;
            }

            @Override
            public void connectionTimeout(long milliseconds) {
            }
        });
        EmbiVentoryConfigManager.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));

        EmbiVentoryConfigManager.connectBluetoothReader();
        EmbiVentoryConfigManager.getEmbiAPI().getEmbiCoreAPI().startInventory2();
        // Waiting only for the count; the equality after it then also catches a wrong order or a
        // tag reported twice in place of another.
        await(() -> epcs.size() == TAGS.size());
        assertEquals(TAGS, epcs);

        EmbiVentoryConfigManager.getEmbiAPI().getEmbiCoreAPI().getFirmwareVersion();
        await(() -> EmbiVentoryConfigManager.getFloatDeviceFirmwareVersion() != null);
        // A delta of 0 demands exactly 4.11f, the value built from the version bytes 4 and 11 the
        // reader answers with.
        assertEquals(4.11f, EmbiVentoryConfigManager.getFloatDeviceFirmwareVersion(), 0f);

        EmbiVentoryConfigManager.disconnectReader();
        // The loss is reported asynchronously through onDeviceDisconnected, so the test polls for
        // the flag.
        await(() -> disconnected[0]);
    }

    @Test
    public void onlyTheReadersOwnLinkLossMarksItDisconnected() {
        // The stored address is what the receiver compares the dropped device against.
        LinenAssistantApp.getDevicePreferences().setBlueToothDeviceAddress("00:11:22:33:44:55");
        EmbiVentoryConfigManager.setConnected(true);
        EmbiBroadcastReceiver receiver = new EmbiBroadcastReceiver();

        // A different device dropped its link, so the reader must still count as connected.
        receiver.onReceive(RuntimeEnvironment.getApplication(), linkLost("AA:BB:CC:DD:EE:FF"));
        assertTrue(EmbiVentoryConfigManager.isConnected());

        receiver.onReceive(RuntimeEnvironment.getApplication(), linkLost("00:11:22:33:44:55"));
        assertFalse(EmbiVentoryConfigManager.isConnected());
    }

    /**
     * Builds the intent Android broadcasts when a Bluetooth link drops, with the device under
     * EXTRA_DEVICE.
     */
    private static Intent linkLost(String address) {
        return new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    /**
     * Polls every 10 ms and idles the main looper between polls, so callbacks posted to it run. It
     * fails once 5000 ms have passed without the condition holding.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
