/*
 * Robolectric tests that drive the stock count screens one after another against the database from
 * DatabaseHelper.getInstance(), then check the rows the screens stored. setUp seeds that database
 * and the static LinenAssistantApp state the screens read. It adds customer 7 with stock count on,
 * web user 3 and ward 1 (department 10). It adds a sheet and a towel with today's norm stock 20
 * and standard delivery 10, and schedule 50 whose day row and distribution cover ward 1 on today's
 * weekday. Tests change preferences before building a screen. They read results back through
 * countRow. tearDown clears the tag file property, the UI container and the selected product list,
 * then releases the helper.
 */
package abs.la.activity.stockcount;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothDeviceActivity;
import abs.la.activity.BluetoothInventoryAndCountActivity;
import abs.la.activity.adapters.draganddrop.DynamicRecyclingView;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DevicePreferences;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.reading.UIContainer;
import abs.la.reading.UIProductInfoHolder;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rscja.deviceapi.RFIDWithUHFUART;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock count job: schedule and day, department (occupation level first where recorded),
 * counts and standard delivery orders of its products, reordering, save.
 */
@RunWith(RobolectricTestRunner.class)
public class StockCountTest {

    /**
     * These fields hold the rows seeded in setUp, which tests reuse when they build intents and
     * when they read rows back.
     */
    private DatabaseHelper db;
    private Customer customer;
    private ConsumptionPoint ward;
    private ReplenishmentSchedule schedule;
    private CustomerProduct sheet;
    private CustomerProduct towel;
    private DevicePreferences preferences;
    /**
     * Today's midnight timestamp, the date key countRow looks up; a count stored at any other date
     * key would not be found.
     */
    private final long today = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());

    @Before
    public void setUp() throws Exception {
        // This is the same helper the screens use, so rows created here are the ones they query;
        // tearDown releases it after each test.
        db = DatabaseHelper.getInstance();
        customer = new Customer(7);
        customer.setStockCountYN(true);
        db.getCustomerDbManager().create(customer);
        // The screens take the current customer and user from these static setters instead of from
        // intents, so the fixtures must be registered here as well as stored.
        LinenAssistantApp.setLastCustomer(customer);
        LinenAssistantApp.setLastPreparedCustomer(customer);
        WebUser user = new WebUser();
        user.setWebUserId(3);
        db.getWebUserDbManager().create(user);
        LinenAssistantApp.setLastLoggedInWebUser(user);
        preferences = new DevicePreferences();
        // Tests mutate this one registered preferences object (scan mode, order choice, sequence
        // changes) before they build a screen, so the screen sees the flags when it is created.
        LinenAssistantApp.setDevicePreferences(preferences);

        ward = new ConsumptionPoint(1);
        ward.setCustomer(customer);
        ward.setDepartmentId(10);
        ward.setDepartmentName("Ward A");
        db.getConsumptionPointDbManager().create(ward);
        // The sheet gets ordering method 1 and count sequence 1, and the towel gets method 2 and
        // sequence 2. This puts the sheet first in the product list, and the towel is the product
        // the order screen handles.
        sheet = product(70, "Sheet", 1, 1);
        towel = product(71, "Towel", 2, 2);
        // Norm stock and standard delivery live in one column per weekday, so the day number
        // becomes the column suffix. If today is day 3, this sets normstockqty3 to 20 and
        // delStdQty3 to 10 on every ConsPointProduct row, which gives both products the same
        // values.
        int day = Utils.getDayOfWeek(new Date());
        db.getCountTransactionDbManager().executeRaw("update conspointproduct set normstockqty" + day + " = 20, delStdQty" + day + " = 10");

        // Schedule 50 needs a day row for today and a distribution row for consumption point 1, or
        // the schedule and department lists would have nothing to show.
        schedule = new ReplenishmentSchedule(50);
        schedule.setDescription("Weekly");
        schedule.setCustomer(customer);
        db.getReplenishmentScheduleDbManager().create(schedule);
        RepScheduleDay scheduleDay = new RepScheduleDay();
        scheduleDay.setReplenishmentSchedule(schedule);
        scheduleDay.setDayId(day);
        scheduleDay.setDeliveryDayId(day);
        db.getRepScheduleDayDbManager().create(scheduleDay);
        RepScheduleDist dist = new RepScheduleDist();
        dist.setReplenishmentSchedule(schedule);
        dist.setConsPointID(1);
        dist.setCustomer(customer);
        db.getRepScheduleDistDbManager().create(dist);
        // These are set on the object after it is stored, so they travel only on the copy put into
        // intents by productsIntent and the order test.
        schedule.setSelectedDate(new Date());
        schedule.setSelectedDayForReplenishment(day);
    }

    /**
     * Creates a customer product and links it to the ward with the given ordering method and count
     * sequence; each call adds one product row and one ConsPointProduct row.
     */
    private CustomerProduct product(long id, String description, int orderingMethod, long sequence) {
        CustomerProduct product = new CustomerProduct(id);
        product.setCustomer(customer);
        product.setProductDescription(description);
        // Not uniquely coded, which is the case the tag-read test covers: reads add to a copy
        // instead of tracking single items.
        product.setUniquelyCodedYN("N");
        db.getCustomerProductDbManager().create(product);
        ConsPointProduct cpp = new ConsPointProduct();
        cpp.setConsPoint(ward);
        cpp.setCustomerProduct(product);
        cpp.setCustomer(customer);
        cpp.setOrderingMethod(orderingMethod);
        cpp.setCountSequenceNumber(sequence);
        db.getConsPointProductDbManager().create(cpp);
        return product;
    }

    @After
    public void tearDown() {
        // Only the tag-read test sets this property; clearing it here keeps the tag file from
        // being seen by later tests.
        System.clearProperty("stubs.reader.tags");
        UIContainer.getInstance().clearContainer();
        LinenAssistantApp.setLastSelectedCustomerProducts(null);
        db.releaseHelper();
    }

    /** Starts the screen with a parcelled copy of the intent, as the device passes extras. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once if the previous screen started some other activity, before any parcelling
        // happens.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing to and rebuilding from a Parcel puts every extra through its Parcelable or
        // Serializable form, as a real activity start would. setDataPosition(0) rewinds the
        // parcel; without it, createFromParcel would start reading at the end of the written data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setup() takes the rebuilt screen through create, start and resume, so its views and list
        // are ready when it is returned.
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /**
     * The extras the products screen reads: the consumption point under "CP" and the schedule,
     * whose selected date and day were set in setUp.
     */
    private Intent productsIntent() {
        Intent intent = new Intent();
        intent.putExtra("CP", ward);
        intent.putExtra("replenishmentSchedule", schedule);
        return intent;
    }

    private CountTransaction countRow(CustomerProduct product) throws Exception {
        // Reads the row for this product at the ward and today's midnight with transaction type 2,
        // the type every stock count row in these tests is read with; it returns null when no row
        // was stored.
        return db.getCountTransactionDbManager().getCountTransactionForStockCount(customer, ward, today, product, 2);
    }

    @Test
    public void stockCountFromScheduleToStoredCountAndOrderRows() throws Exception {
        // The full flow: pick a day, a schedule and a department, count the sheet, order the
        // towel, then save. Idling the main looper lets the day dialog show before ShadowDialog
        // looks for it.
        SelectCountScheduleActivity schedules = Robolectric.buildActivity(SelectCountScheduleActivity.class).setup().get();
        schedules.findViewById(R.id.btnChangeDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the first day enables the change-day button again. Clicking the first schedule
        // then starts the department screen, and start() checks that screen's class and parcels
        // its intent.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dayList)).performItemClick(0);
        assertTrue(schedules.findViewById(R.id.btnChangeDay).isEnabled());
        shadowOf((ListView) schedules.findViewById(R.id.listCountSchedules)).performItemClick(0);
        SelectDepartmentForStockCountActivity departments = start(SelectDepartmentForStockCountActivity.class,
                shadowOf(schedules).getNextStartedActivity());
        shadowOf((ListView) departments.findViewById(R.id.listDepartments)).performItemClick(0);
        // The controller is kept so the products screen can later be paused, resumed and recreated
        // as the device would do.
        ActivityController<ProductsStockCountActivity> productsController = Robolectric.buildActivity(
                ProductsStockCountActivity.class, shadowOf(departments).getNextStartedActivity()).setup();
        ProductsStockCountActivity products = productsController.get();

        // The sheet is counted, then Next hands the towel (standard delivery) to the order screen.
        shadowOf((ListView) products.findViewById(R.id.listProducts)).performItemClick(0);
        CountProductsStockCountActivity count = start(CountProductsStockCountActivity.class, shadowOf(products).getNextStartedActivity());
        ((EditText) count.findViewById(R.id.editQuantity)).setText("7");
        count.findViewById(R.id.btnNext).performClick();
        OrderProductsStockCountWithSDActivity order = start(OrderProductsStockCountWithSDActivity.class, shadowOf(count).getNextStartedActivity());
        ((EditText) order.findViewById(R.id.editOrderQty)).setText("3");
        order.findViewById(R.id.btnNext).performClick();
        // Next on the order screen for the last product finishes it, returning to the products
        // screen.
        assertTrue(order.isFinishing());

        // Pausing and resuming the products screen lets it take up the counts entered on the
        // screens it started.
        productsController.pause().resume();
        // turned (recreated) while the list is still cached: the new screen shows the counted list
        products = productsController.recreate().get();
        assertEquals(7, ((CustomerProduct) ((ListView) products.findViewById(R.id.listProducts)).getItemAtPosition(0)).getQuantity());
        // Saving writes one count row per product and the department status, then closes the
        // screen.
        shadowOf(products).clickMenuItem(R.id.action_saveCount);

        CountTransaction counted = countRow(sheet);
        // The sheet row keeps the entered 7 and the norm stock 20 from today's column, and links
        // schedule 50. Its overrule flag is "-", unlike the "Y" or "N" stored by the order screen.
        assertEquals(7, counted.getEnteredQuantity());
        assertEquals(20, counted.getNormStockQty());
        assertEquals("-", counted.getOverruleStandardDelQty());
        assertEquals(50, counted.getReplenishmentSchedule().getReplenishmentScheduleId());
        // The towel row holds the ordered 3 with the standard delivery 10 from today's delStdQty
        // column.
        CountTransaction ordered = countRow(towel);
        assertEquals(3, ordered.getEnteredQuantity());
        assertEquals(10, ordered.getStandardDelivQty());
        // Two rows were saved, one per product, and the customer's last count transaction number
        // is now 2.
        assertEquals(2, db.getCustomerDbManager().queryForId(7L).getLastCountTransactionNo());
        // The ward's status row for type 2 and today now carries status 2.
        ConsPointStatus status = db.getConsPointStatusDbManager().getConsPointStatusByDate(ward, 2, today);
        assertEquals(2, status.getStatus());
        assertTrue(products.isFinishing());
    }

    @Test
    public void aScannedProductLabelOpensTheOrderOfThatProduct() throws Exception {
        // A label scan matches product code, finishing method and size only when scanProductFmSize
        // is on. The text "TWL;STD;M" with its trailing newline, typed into the scan field,
        // selects the towel and starts its order screen.
        towel.setProductCode("TWL");
        towel.setFinMethodCode("STD");
        towel.setSizeCode("M");
        db.getCustomerProductDbManager().update(towel);
        preferences.setScanProductFmSize(true);
        ProductsStockCountActivity products = Robolectric.buildActivity(ProductsStockCountActivity.class, productsIntent()).setup().get();
        ((EditText) products.findViewById(R.id.txtIDCodeScanProduct)).setText("TWL;STD;M\n");

        OrderProductsStockCountWithSDActivity order = start(OrderProductsStockCountWithSDActivity.class, shadowOf(products).getNextStartedActivity());
        ((EditText) order.findViewById(R.id.editOrderQty)).setText("5");
        // Save stores the order for the scanned towel only, so no row exists for the sheet.
        order.findViewById(R.id.btnSave).performClick();
        assertEquals(5, countRow(towel).getEnteredQuantity());
        assertNull(countRow(sheet));
    }

    @Test
    public void theOrderOptionDecidesTheStoredOrder() throws Exception {
        // Order choice 3 makes Less store a negative order and Nothing override the standard
        // delivery. The list is the one the products screen would build for today, so index 1 is
        // the towel, which has count sequence 2.
        preferences.setOrderChoice(3);
        List<CustomerProduct> list = db.getCustomerProductDbManager().getProductsForStockCount(ward, Utils.getDayOfWeek(new Date()), today, false);
        LinenAssistantApp.setLastSelectedCustomerProducts(list);
        // The order screen takes the product under "cp", the point under "ConsumptionPoint" and
        // its index in the shared list under "position".
        Intent intent = new Intent(LinenAssistantApp.getContext(), OrderProductsStockCountWithSDActivity.class);
        intent.putExtra("cp", list.get(1));
        intent.putExtra("ConsumptionPoint", ward);
        intent.putExtra("position", 1);
        intent.putExtra("replenishmentSchedule", schedule);

        OrderProductsStockCountWithSDActivity less = start(OrderProductsStockCountWithSDActivity.class, intent);
        less.findViewById(R.id.btnLess).performClick();
        ((EditText) less.findViewById(R.id.editOrderQty)).setText("4");
        less.findViewById(R.id.btnNext).performClick();
        // With Less and 4, the stored quantity is -4, the standard delivery 10 is kept and the
        // overrule flag is "N".
        assertEquals(-4, countRow(towel).getEnteredQuantity());
        assertEquals(10, countRow(towel).getStandardDelivQty());
        assertEquals("N", countRow(towel).getOverruleStandardDelQty());

        // The same intent starts a new order screen for the towel again, and countRow now reads
        // the row this second save wrote.
        OrderProductsStockCountWithSDActivity nothing = start(OrderProductsStockCountWithSDActivity.class, intent);
        nothing.findViewById(R.id.btnNothing).performClick();
        nothing.findViewById(R.id.btnNext).performClick();
        // Nothing stores 0 as both quantity and standard delivery, with overrule flag "Y".
        assertEquals(0, countRow(towel).getEnteredQuantity());
        assertEquals(0, countRow(towel).getStandardDelivQty());
        assertEquals("Y", countRow(towel).getOverruleStandardDelQty());
    }

    @Test
    public void dragAndDropStoresAProductSequenceChange() throws Exception {
        // Sequence changes must be allowed in preferences before the menu action turns on drag
        // mode.
        preferences.setProductSequenceChangesAllowed(true);
        ProductsStockCountActivity products = Robolectric.buildActivity(ProductsStockCountActivity.class, productsIntent()).setup().get();
        shadowOf(products).clickMenuItem(R.id.action_changeProductSeq);
        DynamicRecyclingView list = products.findViewById(R.id.listProducts);
        // populateItems lays out the list's children, so getChildAt returns views to long-click
        // and to aim the touch at.
        shadowOf(list).populateItems();
        // A long click on the sheet, at position 0, starts the drag. A move to 2 px below the
        // second row's top, then an up at the same point, drops it on the towel's place.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        View second = list.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, second.getTop() + 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, second.getTop() + 2, 0));

        // The drop stores one sequence change transaction with export status 0 and raises the
        // customer's last product sequence number to 1.
        ProductSeqChangeTransaction change = db.getProductSeqChangeDbManager().getProdSeqTransactionsForDepartment(customer, ward, 0);
        assertEquals(1, db.getCustomerDbManager().queryForId(7L).getLastProdSeqNo());
        assertEquals(0, change.getExportStatus());
        // The two products swap count sequences: the towel (71) becomes 1 and the sheet (70)
        // becomes 2.
        assertEquals(1, db.getConsPointProductDbManager().getConsPointProductForCustomerProduct(1, 71).getCountSequenceNumber());
        assertEquals(2, db.getConsPointProductDbManager().getConsPointProductForCustomerProduct(1, 70).getCountSequenceNumber());
    }

    @Test
    public void theOccupationLevelIsStoredBeforeTheDepartmentOpens() throws Exception {
        // The customer records occupancy, so clicking the department opens the occupation dialog
        // first. Idling the main looper lets that dialog show before it is read.
        customer.setRecordOccupancyYN(true);
        Intent intent = new Intent();
        intent.putExtra("replenishmentSchedule", schedule);
        SelectDepartmentForStockCountActivity departments = Robolectric.buildActivity(SelectDepartmentForStockCountActivity.class, intent).setup().get();
        shadowOf((ListView) departments.findViewById(R.id.listDepartments)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPercentOccupation)).setText("80");
        // Confirming 80 stores an occupation level transaction for department 10 and sets the
        // ward's occupancy to 80. It raises the last occupation level number to 1, and only then
        // starts the products screen.
        dialog.findViewById(R.id.btnY).performClick();

        OccupationLevelTransaction level = db.getOccupancyLevelDbManager().getOccupancyLevelTransactionForDepartment(customer, 10, 0);
        assertEquals(80.0, level.getOccupationLevel(), 0);
        assertEquals(80, db.getConsumptionPointDbManager().queryForId(1L).getOccupancy());
        assertEquals(1, db.getCustomerDbManager().queryForId(7L).getLastOccupLevelNo());
        assertEquals(ProductsStockCountActivity.class.getName(), shadowOf(departments).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tagReadsOfAProductNotUniquelyCodedAddOneCopyWithOneScanEach() throws Exception {
        // The tag file lists the IDs to be read, and its path goes into the property that tearDown
        // clears. Both IDs map in the UI container to product 70, the sheet, which is not uniquely
        // coded.
        File tags = File.createTempFile("tags", ".txt");
        tags.deleteOnExit();
        Files.write(tags.toPath(), Arrays.asList("3000E1"));
        System.setProperty("stubs.reader.tags", tags.getPath());
        UIContainer.getInstance().addUI("3000E1", new UIProductInfoHolder(70L, null));
        UIContainer.getInstance().addUI("3000E2", new UIProductInfoHolder(70L, null));
        // These preferences turn on multiread stock count scanning with the MBA5 UHF reader before
        // the screen is built, and the reader is initialised first.
        preferences.setMultiread(true);
        preferences.setStockCountScan(true);
        preferences.setUhfTagReaderType(BluetoothDeviceActivity.UHF_READER_MBA5);
        RFIDWithUHFUART.getInstance().init();
        ProductsStockCountActivity products = Robolectric.buildActivity(ProductsStockCountActivity.class, productsIntent()).setup().get();
        // The private semaphore field is read by reflection from the products screen, whose class
        // BluetoothInventoryAndCountActivity declares it.
        Field sem = BluetoothInventoryAndCountActivity.class.getDeclaredField("sem");
        sem.setAccessible(true);

        // The first read adds a copy of the sheet at list position 1 with quantity 1 and stores
        // one scan transaction.
        readTagsInField(products, 1);
        CustomerProduct copy = (CustomerProduct) ((ListView) products.findViewById(R.id.listProducts)).getItemAtPosition(1);
        assertTrue(copy.isCopy());
        assertEquals(1, copy.getQuantity());
        assertEquals(1, db.getScanTransactionDbManager().countOf());
        // the product list is guarded by one permit again once the read is handled
        assertEquals(1, ((Semaphore) sem.get(products)).availablePermits());

        // a second read of the sheet is counted on its copy
        Files.write(tags.toPath(), Arrays.asList("3000E2"));
        // A read of the second tag, which also maps to the sheet, raises the same copy to 2 and
        // stores a second scan, without adding another copy.
        readTagsInField(products, 2);
        assertEquals(2, copy.getQuantity());
        assertEquals(2, db.getScanTransactionDbManager().countOf());
    }

    /** Pulls the trigger, waits until the stored scans reach the given number, and stops. */
    private void readTagsInField(Activity products, long scans) throws Exception {
        // Key code 139 works as the trigger, pressed once to start reading and again to stop. The
        // loop idles the main looper so posted UI work runs. It waits up to 500 rounds of 20 ms,
        // about 10 s, for the stored scans to reach the target, and stops early once they do.
        products.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        for (int i = 0; i < 500 && db.getScanTransactionDbManager().countOf() < scans; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        products.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        // After the stop, the sleep lets the reader thread finish, and the idle runs whatever it
        // posted before the caller checks the list.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDepartmentWithoutProductsOpensWithItsTitle() throws Exception {
        // Point 2 has no ConsPointProduct rows and no department id, so the products screen opens
        // with an empty list; the test checks that it still shows the count products title.
        ConsumptionPoint empty = new ConsumptionPoint(2);
        empty.setCustomer(customer);
        empty.setDepartmentName("Ward B");
        db.getConsumptionPointDbManager().create(empty);
        ProductsStockCountActivity products = Robolectric.buildActivity(ProductsStockCountActivity.class,
                new Intent().putExtra("CP", empty).putExtra("replenishmentSchedule", schedule)).setup().get();
        assertEquals(products.getString(R.string.titleCountProducts), products.getTitle().toString());
    }
}
