/*
 * Follows tag and barcode readings from the reader classes into the screens. The tag tests write
 * EPCs to a temporary file, point a system property at it, and check that the readings reach the
 * handler of ReaderScreen in file order. The TSL path is driven by the commander's trigger and the
 * MBA5 path by key presses. The department tests store two departments and check that a scan,
 * typed into the field or read over TSL, opens ProductsActivity for department 2. Each test clears
 * the properties and releases the database after it runs.
 */
package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.activity.inventory.ProductsActivity;
import abs.la.activity.inventory.SelectDepartmentActivity;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.db.DatabaseHelper;
import abs.la.reading.rfid.InventoryModel;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The readers' paths into the screens, with the reader stand-ins of stubs/java seeing the tags and
 * barcodes of the files named by stubs.reader.tags and stubs.reader.barcodes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPathsTest {

    /**
     * The TSL tests set this Bluetooth device address before they connect.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** A reading screen whose readingHandler keeps the EPC of each message. */
    public static class ReaderScreen extends BluetoothDeviceActivity {
        /**
         * Collects the readings in arrival order, so the assertions can compare it with the order
         * of lines in the file.
         */
        final List<String> epcs = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The handler is assigned after super.onCreate, so it replaces whatever handler the
            // base class set up there. It runs on the main looper, which is why the tests idle
            // that looper before they assert.
            readingHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    epcs.add(getBarCode((String) msg.obj));
                }
            };
        }

        /**
         * Does nothing here; the TSL test connects the reader itself.
         */
        @Override
        public void onBluetoothPermissionGranted() {
        }
    }

    @After
    public void clearReaderField() {
        // The properties are process-wide, so clearing them keeps one test's tag or barcode file
        // out of the next test.
        System.clearProperty("stubs.reader.tags");
        System.clearProperty("stubs.reader.barcodes");
        DatabaseHelper.getInstance().releaseHelper();
    }

    @Test
    public void tslTagsReachTheHandlerAsEpcs() throws Exception {
        // The file lists 3000A1 and then 3000B2, one per line, and the assertion expects them in
        // the same order.
        System.setProperty("stubs.reader.tags", field("3000A1", "3000B2"));
        LinenAssistantApp.getDevicePreferences().setBlueToothDeviceAddress(ADDRESS);
        ReaderScreen screen = Robolectric.buildActivity(ReaderScreen.class).setup().get();
        // The model is given the screen's commander and readingHandler, so that each tag read
        // through that commander is posted as a message the screen records.
        InventoryModel model = new InventoryModel();
        model.setCommander(screen.getCommander());
        model.setHandler(screen.readingHandler);
        model.setEnabled(true);

        screen.connectToTSLDevice();
        screen.getCommander().trigger();
        // Runs the messages the trigger posted to the main looper; without this step epcs would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("3000A1", "3000B2"), screen.epcs);
    }

    @Test
    public void mba5TagsReachTheHandlerAsEpcs() throws Exception {
        System.setProperty("stubs.reader.tags", field("3000C3", "3000D4"));
        ReaderScreen screen = Robolectric.buildActivity(ReaderScreen.class).setup().get();
        // Sets up the MBA5 reader, then runs its UHF-mode init task. The wait holds until the
        // reader reports power on, because the key presses before that point would find it
        // unpowered.
        screen.initMBA5RFIDReader();
        screen.new MBAReaderUHFModeInitTask().execute();
        waitFor(() -> screen.mUHFReaderMBA5.isPowerOn());

        // The first press of key code 139 starts the reading. The wait then lets both tags arrive
        // before the same key is pressed a second time.
        screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        waitFor(() -> screen.epcs.size() >= 2);
        screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));

        assertEquals(Arrays.asList("3000C3", "3000D4"), screen.epcs);
    }

    /** Departments 1 (scan code D-100) and 2 (D-200) of the last customer, listed for inventory. */
    private static void twoDepartments() {
        // Customer 7 becomes the last customer, whose departments the screen lists.
        Customer customer = new Customer(7);
        DatabaseHelper.getInstance().getCustomerDbManager().create(customer);
        LinenAssistantApp.setLastCustomer(customer);
        CustomerProduct towel = new CustomerProduct(70);
        towel.setCustomer(customer);
        // The product is marked Y for on-site inventory, which is what puts its departments on the
        // inventory list.
        towel.setOnSiteInventory("Y");
        DatabaseHelper.getInstance().getCustomerProductDbManager().create(towel);
        department(1, towel, "D-100");
        department(2, towel, "D-200");
    }

    @Test
    public void integratedScannerTypesTheDepartmentCodeInTheScanField() throws Exception {
        twoDepartments();
        // The integrated scanner type shows the scan field, and the assertion below checks that it
        // is visible.
        LinenAssistantApp.getDevicePreferences().setBarcodeReaderType(BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED));
        SelectDepartmentActivity screen = Robolectric.buildActivity(SelectDepartmentActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.editScanDepartmentID);
        assertEquals(View.VISIBLE, field.getVisibility());

        // The trailing newline ends the typed scan. D-200 matches department 2's scan code, so the
        // screen opens ProductsActivity for that department.
        field.setText("D-200\n");

        assertEquals(ProductsActivity.class.getName(),
            shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(2, LinenAssistantApp.getLastSelectedConsumptionPoint().getConsumptionPointId());
    }

    @Test
    public void tslBarcodeSelectsTheDepartment() throws Exception {
        twoDepartments();
        System.setProperty("stubs.reader.barcodes", field("D-200"));
        LinenAssistantApp.getDevicePreferences().setBlueToothDeviceAddress(ADDRESS);
        LinenAssistantApp.getDevicePreferences().setBarcodeReaderType(BarcodeReaderType.objectToCode(BarcodeReaderType.TSL1128));
        // The adapter is enabled so the screen can go on to its Bluetooth permission request
        // instead of stopping at a disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SelectDepartmentActivity screen = Robolectric.buildActivity(SelectDepartmentActivity.class).setup().get();

        // the user grants Bluetooth at the runtime prompt
        PermissionsRequest prompt = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, prompt.requestedPermissions[0]);
        // Both Bluetooth permissions are granted at the application level before the result
        // callback is delivered, so later permission checks in the screen pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // A single grant result answers the first requested permission, the one asserted above.
        screen.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        // The trigger delivers D-200 from the barcode file, and the idle step lets the posted
        // result select department 2.
        screen.getCommander().trigger();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ProductsActivity.class.getName(),
            shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(2, LinenAssistantApp.getLastSelectedConsumptionPoint().getConsumptionPointId());
    }

    /** A department listed for inventory: it holds a product counted on site. */
    private static void department(long id, CustomerProduct product, String scanCode) {
        ConsumptionPoint consumptionPoint = new ConsumptionPoint(id);
        consumptionPoint.setCustomer(product.getCustomer());
        consumptionPoint.setScanIDCode(scanCode);
        DatabaseHelper.getInstance().getConsumptionPointDbManager().create(consumptionPoint);
        // The ConsPointProduct row links the department to the on-site product; this link is what
        // makes the department appear for inventory.
        ConsPointProduct assigned = new ConsPointProduct();
        assigned.setConsPoint(consumptionPoint);
        assigned.setCustomerProduct(product);
        assigned.setCustomer(product.getCustomer());
        DatabaseHelper.getInstance().getConsPointProductDbManager().create(assigned);
    }

    /**
     * Writes one argument per line to a temporary file, marked for deletion when the JVM exits,
     * and returns its path for a system property.
     */
    private static String field(String... lines) throws Exception {
        File file = File.createTempFile("reader-field", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    /**
     * A polled check, so that waitFor can be passed a lambda.
     */
    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // Polls for at most 5000 ms. The main looper is idled every 10 ms so that posted work
        // keeps running, and if the condition is never met the loop simply ends and the test's
        // assertion fails.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle delivers anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
