/*
 * Robolectric tests drive the department inventory screens against a real DatabaseHelper, and each
 * test starts from the same data. setUp stores customer 7, one consumption point, and two products
 * assigned to it. tearDown clears the tag-file property, the shared UIContainer and the cached
 * product selection, then releases the helper. Hand counts go through countByHand, which opens the
 * count screen from the first list row. RFID tests point the stub reader at a temporary file of
 * tag codes through stubs.reader.tags and poll with waitUntil, because reading and storing finish
 * off the test thread. Results are read back through the DAO managers.
 */
package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.inventory.CountProductActivity;
import abs.la.activity.inventory.ProductsActivity;
import abs.la.activity.inventory.SelectDepartmentActivity;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ScanTransaction;
import abs.la.db.DatabaseHelper;
import abs.la.host.ShadowEmbiBluetoothDevice;
import abs.la.reading.UIContainer;
import abs.la.reading.UIProductInfoHolder;
import abs.la.util.EmbiVentoryConfigManager;

import android.Manifest;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rscja.deviceapi.RFIDWithUHFUART;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The inventory of a department: picked in SelectDepartmentActivity, counted in ProductsActivity
 * by hand (CountProductActivity) or by RFID, then saved or discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * Obtained fresh in setUp and released in tearDown, so rows never carry over between tests.
     */
    private DatabaseHelper db;
    private Customer customer;
    private ConsumptionPoint ward;

    @Before
    public void setUp() {
        db = DatabaseHelper.getInstance();
        // Id 7 must match the 7L that storedLastCountTransactionNo queries by.
        customer = new Customer(7);
        db.getCustomerDbManager().create(customer);
        // Set both as the last and the last prepared customer, so screens that take the current
        // customer from the app find this one without a selection step.
        LinenAssistantApp.setLastCustomer(customer);
        LinenAssistantApp.setLastPreparedCustomer(customer);
        ward = new ConsumptionPoint(1);
        ward.setCustomer(customer);
        ward.setDepartmentName("Ward A");
        ward.setConsPointName("Store");
        db.getConsumptionPointDbManager().create(ward);
        // The tests rely on list order: the towel (70, not uniquely coded) comes first and the
        // sheet (71, uniquely coded) second, with count sequence numbers 1 and 2 set to match.
        product(70, "Towel", "N", 1);
        product(71, "Sheet", "Y", 2);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.reader.tags");
        UIContainer.getInstance().clearContainer();
        LinenAssistantApp.setLastSelectedCustomerProducts(null);
        db.releaseHelper();
    }

    /**
     * Each product is stored with on-site inventory "Y" and linked to ward by a ConsPointProduct,
     * so ward must already be stored, as setUp does before calling this.
     */
    private void product(long id, String description, String uniquelyCoded, long sequence) {
        CustomerProduct product = new CustomerProduct(id);
        product.setCustomer(customer);
        product.setProductDescription(description);
        product.setUniquelyCodedYN(uniquelyCoded);
        product.setOnSiteInventory("Y");
        db.getCustomerProductDbManager().create(product);
        ConsPointProduct assigned = new ConsPointProduct();
        assigned.setConsPoint(ward);
        assigned.setCustomerProduct(product);
        assigned.setCustomer(customer);
        assigned.setCountSequenceNumber(sequence);
        db.getConsPointProductDbManager().create(assigned);
    }

    private ActivityController<ProductsActivity> openWard() {
        // The ward travels under the extra key "CP"; setup() runs the screen through create, start
        // and resume.
        return Robolectric.buildActivity(ProductsActivity.class, new Intent().putExtra("CP", ward)).setup();
    }

    /** Types the quantities into the count screen opened by a tap on the first product. */
    private void countByHand(ProductsActivity products, String... quantities) {
        ((ListView) products.findViewById(R.id.listProducts)).performItemClick(null, 0, 0);
        // The row tap only records an intent, so the count screen is built from that same intent
        // to get its extras.
        CountProductActivity count = Robolectric.buildActivity(CountProductActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        // Each quantity is entered and Next pressed once, moving to the next product; with two
        // products and two quantities the screen must be finishing afterwards.
        for (String quantity : quantities) {
            ((EditText) count.findViewById(R.id.editQuantity)).setText(quantity);
            count.findViewById(R.id.btnNext).performClick();
        }
        assertTrue(count.isFinishing());
    }

    private long storedLastCountTransactionNo() {
        // Without clearing the cache, queryForId could return the cached Customer instead of the
        // stored counter.
        db.getCustomerDbManager().clearObjectCache();
        return db.getCustomerDbManager().queryForId(7L).getLastCountTransactionNo();
    }

    @Test
    public void countedDepartmentIsStoredAndShownDone() throws Exception {
        // Tapping the first department records a start-for-result, and its intent builds the
        // products screen below.
        ActivityController<SelectDepartmentActivity> departmentsController = Robolectric.buildActivity(SelectDepartmentActivity.class).setup();
        SelectDepartmentActivity departments = departmentsController.get();
        ListView departmentList = departments.findViewById(R.id.listDepartments);
        departmentList.performItemClick(null, 0, 0);
        ActivityController<ProductsActivity> productsController = Robolectric.buildActivity(ProductsActivity.class,
                shadowOf(departments).getNextStartedActivityForResult().intent).setup();
        ProductsActivity products = productsController.get();

        countByHand(products, "5", "3");
        // Pause and resume bring the products screen back after the count screen, as on a device.
        productsController.pause().resume();
        // turned (recreated) while the list is still cached: the new screen shows the counted list
        products = productsController.recreate().get();
        assertEquals(5, ((CustomerProduct) ((ListView) products.findViewById(R.id.listProducts)).getItemAtPosition(0)).getQuantity());
        // Saving should finish the screen and write one count row per product.
        shadowOf(products).clickMenuItem(R.id.action_saveCount);

        assertTrue(products.isFinishing());
        // Ordered by product, so the towel's 5 comes before the sheet's 3.
        List<CountTransaction> counts = db.getCountTransactionDbManager().queryBuilder()
                .orderBy(CountTransaction.COLUMN_NAME_CUSTOMERPRODUCT, true).query();
        assertEquals(2, counts.size());
        assertEquals(5, counts.get(0).getEnteredQuantity());
        assertEquals(3, counts.get(1).getEnteredQuantity());
        assertEquals(1, counts.get(1).getTransactionType());
        // Two count rows were saved, so the stored customer counter reads 2.
        assertEquals(2L, storedLastCountTransactionNo());
        // Resuming the department list makes it reload, and the ward then shows progress status 2.
        departmentsController.pause().resume();
        assertEquals(2L, ((ConsumptionPoint) departmentList.getItemAtPosition(0)).getProgressStatus());
    }

    @Test
    public void eachTagReadBecomesOneScanTransaction() throws Exception {
        // Four reads with E1 repeated; the repeat must not add a row, so three scan transactions
        // are expected.
        File tags = File.createTempFile("tags", ".txt");
        tags.deleteOnExit();
        Files.write(tags.toPath(), Arrays.asList("3000E1", "3000E2", "3000E1", "3000E3"));
        System.setProperty("stubs.reader.tags", tags.getPath());
        // E1 and E2 map to the sheet and E3 and E4 to the towel; E4 is only put in the file for
        // the second round.
        UIContainer.getInstance().addUI("3000E1", new UIProductInfoHolder(71L, null));
        UIContainer.getInstance().addUI("3000E2", new UIProductInfoHolder(71L, null));
        // the towel is not uniquely coded: its first read adds a copy row that carries its reads
        UIContainer.getInstance().addUI("3000E3", new UIProductInfoHolder(70L, null));
        UIContainer.getInstance().addUI("3000E4", new UIProductInfoHolder(70L, null));
        // Multiread, the reader type and the module init must be in place before the screen opens.
        LinenAssistantApp.getDevicePreferences().setMultiread(true);
        LinenAssistantApp.getDevicePreferences().setUhfTagReaderType(BluetoothDeviceActivity.UHF_READER_MBA5);
        RFIDWithUHFUART.getInstance().init();
        ProductsActivity products = openWard().get();

        // Key 139 is pressed before and after each wait, bracketing one read round.
        products.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        // The round is done when three distinct tags are counted, both pending queues are empty,
        // and scan number 3 is stored.
        waitUntil(() -> products.scannedQty == 3 && products.scannedUIs.isEmpty() && products.scannedProducts.isEmpty()
                && db.getScanTransactionDbManager().getScanTransactionNo(customer, 0) == 3);
        products.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));

        // Ordered by idCode, so E1 and E2 come first.
        List<ScanTransaction> scans = db.getScanTransactionDbManager().queryBuilder().orderBy("idCode", true).query();
        assertEquals("3000E1", scans.get(0).getIdCode());
        assertEquals("3000E2", scans.get(1).getIdCode());
        assertEquals(71L, scans.get(1).getCustomerProductId());
        // The sheet's count row gathers E1 and E2, giving scanned quantity 2.
        CountTransaction count = db.getCountTransactionDbManager().getCountTransaction(customer, ward, new CustomerProduct(71L), 1);
        assertEquals(2, count.getScannedQuantity());
        // The in-memory customer counter advances once per stored scan: three.
        assertEquals(3L, customer.getLastScanTransactionNo());
        // the towel's copy follows the towel; the sheet, already listed, shows its read quantity
        // in the scanned colour
        ListView list = products.findViewById(R.id.listProducts);
        CustomerProduct towelCopy = (CustomerProduct) list.getItemAtPosition(1);
        assertTrue(towelCopy.isCopy());
        assertEquals(1, towelCopy.getQuantity());
        // getView builds the sheet's row (position 2, after the towel and its copy) so its text
        // colour can be checked.
        TextView sheetQuantity = list.getAdapter().getView(2, null, list).findViewById(R.id.txtQuantity);
        assertEquals(products.getColor(R.color.textColorBlue), sheetQuantity.getCurrentTextColor());

        // a second towel read is counted on the copy
        Files.write(tags.toPath(), Arrays.asList("3000E4"));
        products.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        waitUntil(() -> products.scannedUIs.isEmpty() && db.getScanTransactionDbManager().getScanTransactionNo(customer, 0) == 4);
        products.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        // towelCopy is the object held by the list, so the second towel read shows as its quantity
        // going from 1 to 2.
        assertEquals(2, towelCopy.getQuantity());
    }

    @Test
    @Config(shadows = ShadowEmbiBluetoothDevice.class)
    public void embiStartStopButtonKeepsItsPlaceWhileReadingSoASecondPressStops() throws Exception {
        // Reader type 3 with a Bluetooth address, granted permissions and an enabled adapter let
        // the screen connect through the shadowed device before the button is tested.
        LinenAssistantApp.getDevicePreferences().setMultiread(true);
        LinenAssistantApp.getDevicePreferences().setUhfTagReaderType(3);
        LinenAssistantApp.getDevicePreferences().setBlueToothDeviceAddress("00:11:22:33:44:55");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<ProductsActivity> productsController = openWard();
        ProductsActivity products = productsController.get();
        waitUntil(EmbiVentoryConfigManager::isConnected);
        Button button = products.findViewById(R.id.startStopButtonRfid);
        View started = products.findViewById(R.id.linearStartLayout);
        assertEquals(products.getString(R.string.startStop), button.getText().toString());

        // The first press starts reading and shows the start layout.
        button.performClick();
        waitUntil(() -> started.getVisibility() == View.VISIBLE);
        // A second of looper time lets layout passes run, so the widths below are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.getWidth() > 0);
        // The button and the start layout together fill the inventory layout's width, so the
        // button stays where it was.
        assertEquals(products.findViewById(R.id.relativeInventoryLayout).getWidth(), button.getWidth() + started.getWidth());

        // The second press on the same button must stop reading and hide the start layout.
        button.performClick();
        waitUntil(() -> started.getVisibility() == View.GONE);
        // Destroying the screen runs its teardown before the next test.
        productsController.pause().stop().destroy();
    }

    @Test
    public void discardLeavesNoRows() throws Exception {
        ActivityController<ProductsActivity> productsController = openWard();
        ProductsActivity products = productsController.get();
        // The first product gets 4 and the second is left empty.
        countByHand(products, "4", "");
        productsController.pause().resume();

        // Cancel opens a confirmation dialog, which is attached only after idling; it is found by
        // the tag "" and confirmed with btnY.
        shadowOf(products).clickMenuItem(R.id.action_cancelCount);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) products.getFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.btnY).performClick();

        assertTrue(products.isFinishing());
        // After the discard no count or scan rows remain, the stored counter is back at 0 and the
        // cached selection is cleared.
        assertEquals(0, db.getCountTransactionDbManager().countOf());
        assertEquals(0, db.getScanTransactionDbManager().countOf());
        assertEquals(0L, storedLastCountTransactionNo());
        assertNull(LinenAssistantApp.getLastSelectedCustomerProducts());
    }

    /**
     * Polls every 20 ms for up to 10 s and fails with "timed out" after that. Each round idles the
     * main looper so callbacks posted by worker threads run.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
