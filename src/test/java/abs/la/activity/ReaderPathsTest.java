package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.dao.ConsumptionPoint;
import abs.la.reading.rfid.InventoryModel;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The readers' paths into the screens, with the reader stand-ins of stubs/java seeing the tags and
 * barcodes of the files named by stubs.reader.tags and stubs.reader.barcodes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPathsTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    /** A reading screen whose readingHandler keeps the EPC of each message. */
    public static class ReaderScreen extends BluetoothDeviceActivity {
        final List<String> epcs = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            readingHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    epcs.add(getBarCode((String) msg.obj));
                }
            };
        }

        @Override
        public void onBluetoothPermissionGranted() {
        }
    }

    /** A department screen that keeps the department a scan selected. */
    public static class DepartmentScreen extends BluetoothDepartmentActivity {
        ConsumptionPoint selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            connectivityIndicator = new View(this);
        }

        @Override
        protected void goToDepartment(ConsumptionPoint consumptionPoint) {
            selected = consumptionPoint;
        }
    }

    @After
    public void clearReaderField() {
        System.clearProperty("stubs.reader.tags");
        System.clearProperty("stubs.reader.barcodes");
    }

    @Test
    public void tslTagsReachTheHandlerAsEpcs() throws Exception {
        System.setProperty("stubs.reader.tags", field("3000A1", "3000B2"));
        LinenAssistantApp.getDevicePreferences().setBlueToothDeviceAddress(ADDRESS);
        ReaderScreen screen = Robolectric.buildActivity(ReaderScreen.class).setup().get();
        InventoryModel model = new InventoryModel();
        model.setCommander(screen.getCommander());
        model.setHandler(screen.readingHandler);
        model.setEnabled(true);

        screen.connectToTSLDevice();
        screen.getCommander().trigger();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("3000A1", "3000B2"), screen.epcs);
    }

    @Test
    public void mba5TagsReachTheHandlerAsEpcs() throws Exception {
        System.setProperty("stubs.reader.tags", field("3000C3", "3000D4"));
        ReaderScreen screen = Robolectric.buildActivity(ReaderScreen.class).setup().get();
        screen.initMBA5RFIDReader();
        screen.new MBAReaderUHFModeInitTask().execute();
        waitFor(() -> screen.mUHFReaderMBA5.isPowerOn());

        screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        waitFor(() -> screen.epcs.size() >= 2);
        screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));

        assertEquals(Arrays.asList("3000C3", "3000D4"), screen.epcs);
    }

    @Test
    public void tslBarcodeSelectsTheDepartment() throws Exception {
        System.setProperty("stubs.reader.barcodes", field("D-200"));
        LinenAssistantApp.getDevicePreferences().setBlueToothDeviceAddress(ADDRESS);
        LinenAssistantApp.getDevicePreferences().setBarcodeReaderType(BarcodeReaderType.objectToCode(BarcodeReaderType.TSL1128));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DepartmentScreen screen = Robolectric.buildActivity(DepartmentScreen.class).setup().get();
        ConsumptionPoint kitchen = department("D-100");
        ConsumptionPoint ward = department("D-200");
        screen.consumptionPoints = Arrays.asList(kitchen, ward);

        screen.getCommander().trigger();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(ward, screen.selected);
    }

    private static ConsumptionPoint department(String scanCode) {
        ConsumptionPoint consumptionPoint = new ConsumptionPoint();
        consumptionPoint.setScanIDCode(scanCode);
        return consumptionPoint;
    }

    private static String field(String... lines) throws Exception {
        File file = File.createTempFile("reader-field", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
