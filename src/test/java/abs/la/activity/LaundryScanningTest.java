/*
 * Robolectric tests cover sending linen to the laundry and receiving it back, with a stub RFID
 * module reading the tag list named by stubs.reader.tags. setUp stores customer 7 and product 70,
 * maps tags E1 to E3 to that product and sets the reader preferences. Each test then builds its
 * screens, lets threads finish with waitFor and reads back scan and count transactions. Receiving
 * starts in SelectDeliveryActivity: a note number typed or scanned into its field selects a
 * packing note built by note(). Tags are then counted in ScanReceivedProductsActivity.
 */
package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.activity.delivery.ScanReceivedProductsActivity;
import abs.la.activity.delivery.SelectDeliveryActivity;
import abs.la.activity.laundryscanning.SendToLaundryActivity;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DeliveryNote;
import abs.la.dao.DevicePreferences;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.dao.PackingNoteLine;
import abs.la.db.DatabaseHelper;
import abs.la.reading.UIContainer;
import abs.la.reading.UIProductInfoHolder;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Laundry jobs with the ORCA50 module reading the tags of stubs.reader.tags: sending, and
 * receiving against a delivery note picked by its number on SelectDeliveryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaundryScanningTest {

    private DatabaseHelper db;
    private Customer customer;

    @Before
    public void setUp() {
        db = DatabaseHelper.getInstance();
        customer = new Customer(7);
        db.getCustomerDbManager().create(customer);
        LinenAssistantApp.setLastCustomer(customer);
        CustomerProduct product = new CustomerProduct(70);
        product.setCustomer(customer);
        product.setProductDescription("Sheet");
        db.getCustomerProductDbManager().create(product);
        // getInstance returns a shared container, so it is cleared before the three tags are
        // added.
        UIContainer.getInstance().clearContainer();
        for (String epc : Arrays.asList("E1", "E2", "E3")) {
            UIContainer.getInstance().addUI(epc, new UIProductInfoHolder(70L, 2));
        }
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setMultiread(true);
        preferences.setUhfTagReaderType(BluetoothDeviceActivity.UHF_READER_ORCA50);
        // The receiving tests run with mode 2; the ticking test switches to 1.
        preferences.setReceiveFromLaundry(2);
        preferences.setBarcodeReaderTypeDN(0);
        preferences.setBlueToothDeviceAddress(null);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.reader.tags");
        db.releaseHelper();
    }

    /**
     * Writes the codes one per line to a temporary file, deleted when the JVM exits, and points
     * the reader at it.
     */
    private static void tagsInField(String... epcs) throws Exception {
        File file = File.createTempFile("tags", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(epcs));
        System.setProperty("stubs.reader.tags", file.getPath());
    }

    /** Runs the main looper until the condition holds (the reader and the workers are threads). */
    private static void waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        // Unlike waitUntil, this gives up silently after rounds times 50 ms, and the caller's
        // assertions then fail. One final idle runs callbacks posted at the last moment.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The SQLException is rethrown unchecked so this can be called inside waitFor lambdas.
     */
    private List<CountTransaction> counts(int type) {
        try {
            return db.getCountTransactionDbManager().getCountTransactionsForCustomer(customer, 0, type);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sendingStoresEachScannedItemOnce() throws Exception {
        // UNKNOWN is not in the container, so only three scans may be stored.
        tagsInField("E1", "E2", "E3", "UNKNOWN");
        ActivityController<SendToLaundryActivity> send = Robolectric.buildActivity(SendToLaundryActivity.class).setup();
        waitFor(() -> db.getScanTransactionDbManager().getScanTransactionNo(customer, 0) == 3, 200);
        // A fixed wait of about 1 s with no exit condition, so repeated rounds over the same tags
        // get the chance to add rows; the asserts check that they do not.
        waitFor(() -> false, 20); // the module reads the same tags round after round
        send.pause().stop().destroy();

        assertEquals(3, db.getScanTransactionDbManager().getScanTransactionNo(customer, 0));
        // E2's scan is looked up under type 5 and carries type 5.
        assertEquals(5, db.getScanTransactionDbManager().getScanTransaction("E2", 5).getTransactionType());
        // All three reads land on one count row for the product, with scanned quantity 3.
        List<CountTransaction> sent = counts(5);
        assertEquals(1, sent.size());
        assertEquals(3, sent.get(0).getScannedQuantity());
        assertEquals(3, customer.getLastScanTransactionNo());
        assertEquals(1, customer.getLastCountTransactionNo());
        CustomerProduct shown = (CustomerProduct) ((ListView) send.get().findViewById(R.id.listProducts)).getItemAtPosition(0);
        // The send list shows the same 3 for the product.
        assertEquals(3, shown.getQuantity());
    }

    /**
     * Builds a note for customer 7 dated today: one line of product 70 whose quantity is the
     * number of codes, and one item per code.
     */
    private PackingNoteHeader note(long number, String... epcs) {
        PackingNoteHeader header = new PackingNoteHeader();
        header.setNoteNumber(number);
        header.setCustomerId(customer.getCustomerId());
        header.setDepartmentName("Ward A");
        header.setDeliveryDate(Utils.fromDateToLong(new Date()));
        db.getPackingNoteHeaderDBManager().create(header);
        PackingNoteLine line = new PackingNoteLine();
        line.setPackingNoteHeader(header);
        line.setCustomerProductId(70);
        line.setQuantity(epcs.length);
        db.getPackingNoteLineDBManager().create(line);
        for (String epc : epcs) {
            PackingNoteItem item = new PackingNoteItem();
            item.setPackingNoteHeader(header);
            item.setCustomerProductId(70);
            item.setIdCode(epc);
            db.getPackingNoteItemDBManager().create(item);
        }
        return header;
    }

    /**
     * Sets the text and fires IME_ACTION_DONE, the same path as a confirmed entry.
     */
    private static void scanNoteNumber(Activity activity, String code) {
        EditText field = activity.findViewById(R.id.editScanDeliveryNote);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void receivingAgainstANoteRaisesItsScannedCount() throws Exception {
        // Note 501 holds E1 and E2, note 502 holds E3, and the reader sees E1 and E3.
        note(501, "E1", "E2");
        note(502, "E3");
        tagsInField("E1", "E3");
        ActivityController<SelectDeliveryActivity> select = Robolectric.buildActivity(SelectDeliveryActivity.class).setup();
        // A known number goes straight to the scan screen.
        scanNoteNumber(select.get(), "501");
        Intent next = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(ScanReceivedProductsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ScanReceivedProductsActivity> scan = Robolectric.buildActivity(ScanReceivedProductsActivity.class, next).setup();
        // The note held by the app is the object the scan screen updates, so it can be watched.
        DeliveryNote shown = LinenAssistantApp.getLastSelectedDeliveryNotes().get(0);
        // Note 501 gets 1 (only E1 is on it), while the one type-4 count row takes both known
        // reads, E1 and E3, giving 2.
        waitFor(() -> shown.getQtyScanned() == 1 && counts(4).size() == 1 && counts(4).get(0).getScannedQuantity() == 2, 200);
        scan.pause().stop().destroy();
        // A full stop and restart makes the list reload as after returning from the scan screen.
        select.pause().stop().restart().start().resume();

        DeliveryNote onReturn = (DeliveryNote) ((ListView) select.get().findViewById(R.id.listDeliveryNotes)).getItemAtPosition(0);
        assertEquals(501, onReturn.getNoteNumber());
        assertEquals(1, onReturn.getQtyScanned());
        assertTrue(onReturn.isSelected());
        // E3 is on the other note: received, but that note stays to do.
        assertEquals(0, ((DeliveryNote) ((ListView) select.get().findViewById(R.id.listDeliveryNotes)).getItemAtPosition(1)).getQtyScanned());
        assertEquals(2, counts(4).get(0).getScannedQuantity());
    }

    @Test
    public void aNoteTickedInTheListStaysTickedWhenItsRowIsReused() throws Exception {
        // Mode 1 shows a tick box per note.
        LinenAssistantApp.getDevicePreferences().setReceiveFromLaundry(1);
        // Thirty notes make the list longer than the screen, so scrolling reuses row views.
        for (int number = 501; number <= 530; number++) {
            note(number, "E" + number);
        }
        SelectDeliveryActivity select = Robolectric.buildActivity(SelectDeliveryActivity.class).setup().get();
        ListView list = select.findViewById(R.id.listDeliveryNotes);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.checkDN).performClick();
        DeliveryNote ticked = (DeliveryNote) list.getItemAtPosition(0);

        // Scrolling a full height recycles the first row's view for a later note; the tick must
        // stay on the note object.
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ticked.isSelected());
    }

    @Test
    public void aScannedUnknownNoteNumberShowsItsMessage() throws Exception {
        // First with no delivery date at all (just after install), then with note 501.
        ActivityController<SelectDeliveryActivity> select = Robolectric.buildActivity(SelectDeliveryActivity.class).setup();
        // 501 is tried before any note exists, 999 after note 501 is stored and the screen
        // resumed, and DN-501 last; each must show the noDeliveryNote message.
        for (String code : Arrays.asList("501", "999", "DN-501")) {
            if (code.equals("999")) {
                note(501, "E1");
                select.pause().resume();
            }
            scanNoteNumber(select.get(), code);
            shadowOf(Looper.getMainLooper()).idle();
            // Pending transactions are run so the dialog is attached before the lookup, and again
            // after the dismiss so the next round finds a new one.
            select.get().getFragmentManager().executePendingTransactions();
            Fragment dialog = select.get().getFragmentManager().findFragmentByTag("");
            assertEquals(select.get().getString(R.string.noDeliveryNote), dialog.getArguments().getString("PARAM_MESSAGE"));
            ((android.app.DialogFragment) dialog).dismiss();
            select.get().getFragmentManager().executePendingTransactions();
        }
        // No screen was started and the list stays open.
        assertNull(shadowOf(select.get()).getNextStartedActivity());
        assertFalse(select.get().isFinishing());
    }

    @Test
    public void anIntegratedReaderScanAfterAnUnknownNumberSearchesOnlyItsOwnNumber() throws Exception {
        note(501, "E1");
        LinenAssistantApp.getDevicePreferences().setBarcodeReaderTypeDN(BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED));
        ActivityController<SelectDeliveryActivity> select = Robolectric.buildActivity(SelectDeliveryActivity.class).setup();
        EditText field = select.get().findViewById(R.id.editScanDeliveryNote);
        // the reader types each code with a line break into the field
        field.append("999\n");
        shadowOf(Looper.getMainLooper()).idle();
        field.append("501\n");
        assertEquals(ScanReceivedProductsActivity.class.getName(), shadowOf(select.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
