/*
 * Drives ChooseSyncActionActivity through its buttons with StandInServer answering on a local
 * port, then checks the screen's counters, the database and what the server received. Before each
 * test, logIn asks the server handler for the login answer directly and stores it, so customers
 * 101 and 102 exist before any screen opens. Clicks start network work whose results arrive on the
 * main looper, so each test waits with StandInServerRule.waitFor on a visible result before
 * asserting. The soapMode tests switch the same preferences to SOAP and expect the same outcomes.
 * Error paths are checked through the dialog fragment found under the empty tag.
 */
package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.StandInServerRule;
import abs.la.activity.inventory.SelectDepartmentActivity;
import abs.la.activity.stockcount.SelectDepartmentForStockCountActivity;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.DevicePreferences;
import abs.la.dao.LAResponse;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ErrorTransactionDialog;
import abs.la.host.StandInServer;
import abs.la.reading.UIContainer;
import abs.la.util.ABSCripto;
import abs.la.util.Utils;
import abs.la.webservice.AuthenticationCredentials;
import abs.la.webservice.WebServiceUtil;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Date;

/**
 * The sync screen against the server stand-in (REST): download a customer's base data, upload
 * pending transactions (accepted and refused), start the customer's work; and the auto-sync of
 * the stock count departments. In SOAP mode: download, upload, and a SOAP Fault on upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSyncActionActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private DatabaseHelper db;

    /** Logged in as anna (web user 7, laundry RFL): her customers 101 (inventory) and 102 (several modes) are stored. */
    @Before
    public void logIn() throws Exception {
        db = DatabaseHelper.getInstance();
        db.clearAllCache(); // test classes before this one may leave objects of their database there
        AuthenticationCredentials credentials = new AuthenticationCredentials();
        credentials.setUsername("anna");
        // The login request carries the encrypted form of the password, as stored in the
        // credentials.
        credentials.setPassword(ABSCripto.encryptPassword("linen"));
        LinenAssistantApp.setAuthenticationCredentials(credentials);
        JsonObject login = new JsonObject();
        login.addProperty("username", credentials.getUsername());
        login.addProperty("password", credentials.getPassword());
        // The handler is called in the test's own thread, so the login data is ready without a
        // network round trip or any looper waiting.
        JsonElement answer = (JsonElement) server.server.answer("loginWebUserAndRetrieveData", new StandInServer.Call(login, null, null));
        // The REST answer is turned into the app's login response and stored the way a real login
        // would store it; the tests later read customers 101 and 102 from that stored data.
        WebServiceUtil.storeLoginData(LAResponse.getRestLAResponseForLogin(new Gson().fromJson(answer, LAResponse.class)));
    }

    @After
    public void tearDown() {
        // Static app state outlives the test, so every value set here or by the screens is reset
        // before the next test starts.
        LinenAssistantApp.setAuthenticationCredentials(null);
        LinenAssistantApp.setLastLoggedInWebUser(null);
        LinenAssistantApp.setLastCustomer(null);
        LinenAssistantApp.setLastPreparedCustomer(null);
        // UIContainer is a singleton; the stock-rotation days filled by the download tests would
        // otherwise carry over.
        UIContainer.getInstance().clearContainer();
        db.clearAllCache(); // ORMLite's object cache is shared by all DAOs, also those of the next test's database
        db.releaseHelper();
    }

    /** Opens the sync screen with a copy of the customer, as a device passes an extra. */
    private ChooseSyncActionActivity open(Customer customer) {
        // The round trip through Gson hands the activity its own Customer object, so changes the
        // screen makes do not show through the test's reference, as with a real extra.
        Customer extra = new Gson().fromJson(new Gson().toJson(customer), Customer.class);
        Intent intent = new Intent(LinenAssistantApp.getContext(), ChooseSyncActionActivity.class).putExtra("customer", extra);
        return Robolectric.buildActivity(ChooseSyncActionActivity.class, intent).setup().get();
    }

    private static String text(ChooseSyncActionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A pending inventory count of the customer, on a department stored here. */
    private CountTransaction pendingCount(Customer customer, long consumptionPointId) {
        return pendingCount(customer, consumptionPointId, 1021, (short) 1);
    }

    /** A pending count of the customer's product and type (2: an order line), on a department stored here, for today. */
    private CountTransaction pendingCount(Customer customer, long consumptionPointId, long customerProductId, short type) {
        // createOrUpdate lets several counts share one department without the second insert
        // failing.
        ConsumptionPoint department = new ConsumptionPoint(consumptionPointId);
        department.setCustomer(customer);
        db.getConsumptionPointDbManager().createOrUpdate(department);
        CountTransaction count = new CountTransaction();
        count.setCustomer(customer);
        count.setConsumptionPoint(department);
        count.setCustomerProductId(customerProductId);
        // Every count gets quantity 5; the tests check ids, status and counters, not this value.
        count.setEnteredQuantity(5);
        count.setTransactionType(type);
        count.setRequestedDelDate(System.currentTimeMillis());
        db.getCountTransactionDbManager().create(count);
        return count;
    }

    @Test
    public void downloadStoresTheCustomersDataAndShowsTheCounts() throws Exception {
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setMultiread(true);
        // 2 asks for stock-rotation info with days; the last assertion of the test checks that
        // those days reached UIContainer.
        preferences.setDownloadStockRotationInfo(2);
        LinenAssistantApp.setDevicePreferences(preferences);
        // a delivery note of another customer is kept; this customer's download has none
        PackingNoteHeader note = new PackingNoteHeader();
        note.setNoteNumber(550001);
        note.setCustomerId(102);
        note.setDeliveryDate(Utils.fromDateToLong(new Date()));
        db.getPackingNoteHeaderDBManager().create(note);
        // the schedule as an earlier download stored it, with one of its days
        ReplenishmentSchedule earlier = new ReplenishmentSchedule(1201);
        earlier.setCustomer(db.getCustomerDbManager().queryForId(101L));
        db.getReplenishmentScheduleDbManager().create(earlier);
        RepScheduleDay earlierDay = new RepScheduleDay();
        earlierDay.setReplenishmentSchedule(earlier);
        earlierDay.setDayId(2);
        db.getRepScheduleDayDbManager().create(earlierDay);
        // The screen gets the customer as stored by the login, not a hand-built object.
        ChooseSyncActionActivity activity = open(db.getCustomerDbManager().queryForId(101L));

        activity.findViewById(R.id.base_data_download_button).performClick();
        // Both the stored download time and the screen counter are waited for, so neither
        // assertion below can run before the work it checks.
        StandInServerRule.waitFor(() -> db.getCustomerDbManager().queryForId(101L).getTimestampLastDownload() != 0
                && "4".equals(text(activity, R.id.tvDownloadedProducts)));

        assertEquals("4", text(activity, R.id.tvDownloadedProducts)); // 3 and the unknown product
        // Two departments are shown, matching the two rows stored for customer 101 in the last
        // assertion.
        assertEquals("2", text(activity, R.id.tvDownloadedDep));
        assertEquals("4", text(activity, R.id.tvDownloadedProdDep));
        assertEquals("1", text(activity, R.id.tvReplenishmentSchedules));
        assertEquals(5, db.getRepScheduleDayDbManager().countOf()); // the downloaded days only
        // Three ID codes are downloaded, one of them the code whose days are read at the end.
        assertEquals("3", text(activity, R.id.tvNoDownloadedIDCodes));
        assertEquals(2, db.getConsumptionPointDbManager().queryForEq("customer_id", 101L).size());
        // the stock-rotation choice (2: with days) reached the server
        assertEquals(Integer.valueOf(40), UIContainer.getInstance().getNrOfDays("E28011700000020A1B2C3D02"));
    }

    @Test
    public void aDownloadThatCannotBeStoredShowsTheErrorAndStoresNothing() throws Exception {
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setMultiread(true);
        preferences.setDownloadStockRotationInfo(2);
        LinenAssistantApp.setDevicePreferences(preferences);
        // an ID code whose number of days is not a number
        server.server.getData().getAsJsonObject("customerData").getAsJsonObject("101").getAsJsonArray("uniqueItems")
                .get(1).getAsJsonObject().addProperty("idCodeAndDays", "E28011700000020A1B2C3D03;n/a");
        // The damaged ID code makes the download fail while it is being stored, not while it is
        // received.
        ChooseSyncActionActivity activity = open(db.getCustomerDbManager().queryForId(101L));

        activity.findViewById(R.id.base_data_download_button).performClick();
        // The error dialog appears under the empty tag, which marks the end of the failed
        // download.
        StandInServerRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("") != null);

        Fragment dialog = activity.getFragmentManager().findFragmentByTag("");
        // Only the start of the message is compared, since the stored-data failure text is
        // followed by further detail.
        assertTrue(dialog.getArguments().getString(ErrorTransactionDialog.PARAM_MESSAGE).startsWith(activity.getString(R.string.msgStoreInDatabaseFailed)));
        // No departments and a zero download time: the assertions expect nothing of a failed
        // download to be kept.
        assertEquals(0, db.getConsumptionPointDbManager().queryForEq("customer_id", 101L).size());
        assertEquals(0, db.getCustomerDbManager().queryForId(101L).getTimestampLastDownload());
    }

    @Test
    public void uploadSendsThePendingCountsAndMarksThemSent() throws Exception {
        Customer customer = db.getCustomerDbManager().queryForId(102L);
        CountTransaction count = pendingCount(customer, 2101);
        // and a stock-count order of two products, confirmed by the upload (option 0, the default)
        pendingCount(customer, 2101, 1021, (short) 2);
        pendingCount(customer, 2101, 1022, (short) 2);
        ChooseSyncActionActivity activity = open(customer);
        // Three pending counts: the inventory count and the two order lines.
        assertEquals("3", text(activity, R.id.tvNoCounts));

        activity.findViewById(R.id.transactions_upload_button).performClick();
        // The last-upload label leaving its "nothing uploaded yet" text marks the end of the
        // upload.
        StandInServerRule.waitFor(() -> !activity.getString(R.string.nothingUploadedYet).equals(text(activity, R.id.lsuDate)));
        // One more idle, so that work posted after the label update, such as the counter refresh,
        // runs before the checks.
        ShadowLooper.idleMainLooper();

        // All three counts go out in a single upload call.
        assertEquals(1, server.server.getUploads().size());
        JsonObject body = server.server.getUploads().get(0).getAsJsonObject("body");
        assertTrue(body.get("confirmOrders").getAsBoolean());
        JsonObject sent = body.getAsJsonArray("countTransactions").get(0).getAsJsonObject();
        // CU and CI carry the customer id and the department id of the count.
        assertEquals(102, sent.get("CU").getAsLong());
        assertEquals(2101, sent.get("CI").getAsLong());
        assertEquals(CountTransaction.STATUS_EXPORTED, db.getCountTransactionDbManager().queryForId(count.getId()).getExportStatus());
        assertEquals("0", text(activity, R.id.tvNoCounts));
        assertNull(activity.getFragmentManager().findFragmentByTag("")); // the order was not sent before

        // the same order confirmed again was
        pendingCount(customer, 2101, 1021, (short) 2);
        // A fresh screen with the customer read again, so it counts the newly added pending line.
        ChooseSyncActionActivity again = open(db.getCustomerDbManager().queryForId(102L));
        again.findViewById(R.id.transactions_upload_button).performClick();
        // On this second upload the server reports the order as already sent; the dialog's message
        // is read under the key PARAM_MESSAGE.
        StandInServerRule.waitFor(() -> again.getFragmentManager().findFragmentByTag("") != null);
        assertEquals(again.getString(R.string.msgOrderAlreadySentAndConfirmed),
                again.getFragmentManager().findFragmentByTag("").getArguments().getString("PARAM_MESSAGE"));
    }

    @Test
    public void aRefusedUploadKeepsTheCountsPendingAndShowsTheError() throws Exception {
        // customer 103 is not anna's: the server refuses his counts
        Customer customer = new Customer(103);
        // Stored only on the device; the login data does not list this customer for the logged-in
        // user.
        customer.setCustomerName("Lakeside Hotel");
        customer.setInventoryYN(true);
        db.getCustomerDbManager().create(customer);
        CountTransaction count = pendingCount(customer, 3101);
        ChooseSyncActionActivity activity = open(customer);

        activity.findViewById(R.id.transactions_upload_button).performClick();
        StandInServerRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("") != null);

        Fragment dialog = activity.getFragmentManager().findFragmentByTag("");
        assertTrue(dialog instanceof ErrorTransactionDialog);
        assertTrue(dialog.getArguments().getString(ErrorTransactionDialog.PARAM_MESSAGE).startsWith(activity.getString(R.string.msgNotAllCountsUploaded)));
        // The dialog's call button is enabled, and the second half of the test presses it.
        assertTrue(dialog.getArguments().getBoolean(ErrorTransactionDialog.PARAM_CALL_BUTTON_ACTIVE));
        // The server refused before recording anything, so no upload is listed.
        assertEquals(0, server.server.getUploads().size());
        // The count stays NEW, so it is sent again on a later upload.
        assertEquals(CountTransaction.STATUS_NEW, db.getCountTransactionDbManager().queryForId(count.getId()).getExportStatus());
        assertEquals("1", text(activity, R.id.tvNoCounts));

        // its call button calls customer service
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission and a ready SIM are prepared so that the click can produce a call intent
        // under Robolectric.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        dialog.getView().findViewById(R.id.btnY).performClick();
        // The call intent is only captured as the next started activity; nothing is dialled.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+44 20 7946 0000", call.getData().toString());
    }

    /** SOAP, the default web service mode, against the same stand-in. */
    private static void soapMode() {
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        // Only the service mode differs from the REST tests; multiread and the stock-rotation
        // choice are set as in the REST download tests.
        preferences.setRestWebService(false);
        preferences.setMultiread(true);
        preferences.setDownloadStockRotationInfo(2);
        LinenAssistantApp.setDevicePreferences(preferences);
    }

    @Test
    public void soapDownloadStoresTheCustomersData() throws Exception {
        soapMode();
        ChooseSyncActionActivity activity = open(db.getCustomerDbManager().queryForId(101L));

        activity.findViewById(R.id.base_data_download_button).performClick();
        // The counter alone is waited for here; the stored rows are checked afterwards.
        StandInServerRule.waitFor(() -> "4".equals(text(activity, R.id.tvDownloadedProducts)));

        assertEquals("4", text(activity, R.id.tvDownloadedProducts));
        assertEquals("1", text(activity, R.id.tvReplenishmentSchedules));
        assertEquals(2, db.getConsumptionPointDbManager().queryForEq("customer_id", 101L).size());
        // The days value arrives over SOAP just as over REST.
        assertEquals(Integer.valueOf(40), UIContainer.getInstance().getNrOfDays("E28011700000020A1B2C3D02"));
    }

    @Test
    public void soapUploadSendsThePendingCountsAndMarksThemSent() throws Exception {
        soapMode();
        Customer customer = db.getCustomerDbManager().queryForId(102L);
        CountTransaction count = pendingCount(customer, 2101);
        ChooseSyncActionActivity activity = open(customer);

        activity.findViewById(R.id.transactions_upload_button).performClick();
        StandInServerRule.waitFor(() -> !activity.getString(R.string.nothingUploadedYet).equals(text(activity, R.id.lsuDate)));

        // The SOAP upload is recorded in the same shape as the REST one, a body with
        // countTransactions, so the same fields are checked.
        JsonObject sent = server.server.getUploads().get(0).getAsJsonObject("body").getAsJsonArray("countTransactions").get(0).getAsJsonObject();
        assertEquals(2101, sent.get("CI").getAsLong());
        assertEquals(CountTransaction.STATUS_EXPORTED, db.getCountTransactionDbManager().queryForId(count.getId()).getExportStatus());
        assertEquals("0", text(activity, R.id.tvNoCounts));
    }

    @Test
    public void aSoapFaultOnUploadKeepsTheCountsPendingAndShowsTheError() throws Exception {
        soapMode();
        // Replacing the upload handler with one that throws makes the call fail on the server
        // side; the test expects the app to treat that as a failed upload.
        server.server.addMethod("uploadCountsLA", call -> {
            throw new IOException("database down");
        });
        Customer customer = db.getCustomerDbManager().queryForId(102L);
        CountTransaction count = pendingCount(customer, 2101);
        ChooseSyncActionActivity activity = open(customer);

        activity.findViewById(R.id.transactions_upload_button).performClick();
        StandInServerRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("") != null);

        Fragment dialog = activity.getFragmentManager().findFragmentByTag("");
        assertTrue(dialog.getArguments().getString(ErrorTransactionDialog.PARAM_MESSAGE).startsWith(activity.getString(R.string.msgNotAllCountsUploaded)));
        // The count stays NEW, so it is sent again on a later upload.
        assertEquals(CountTransaction.STATUS_NEW, db.getCountTransactionDbManager().queryForId(count.getId()).getExportStatus());
    }

    @Test
    public void startGoesToTheScreenOfTheCustomersSingleModeOrToTheChoiceOfModes() throws Exception {
        for (long id : new long[] {101L, 102L}) {
            Customer customer = db.getCustomerDbManager().queryForId(id);
            // Both customers are marked as downloaded before start is pressed.
            customer.setTimestampLastDownload(System.currentTimeMillis());
            db.getCustomerDbManager().update(customer);
        }
        ChooseSyncActionActivity inventoryOnly = open(db.getCustomerDbManager().queryForId(101L));
        inventoryOnly.findViewById(R.id.start_inventory_button).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        StandInServerRule.waitFor(() -> shadowOf(inventoryOnly).peekNextStartedActivity() != null);
        // Customer 101 has inventory as its only mode, so start goes straight to its department
        // screen.
        assertEquals(SelectDepartmentActivity.class.getName(), shadowOf(inventoryOnly).getNextStartedActivity().getComponent().getClassName());

        ChooseSyncActionActivity severalModes = open(db.getCustomerDbManager().queryForId(102L));
        severalModes.findViewById(R.id.start_inventory_button).performClick();
        StandInServerRule.waitFor(() -> shadowOf(severalModes).peekNextStartedActivity() != null);
        Intent next = shadowOf(severalModes).getNextStartedActivity();
        assertEquals(ChooseActionActivity.class.getName(), next.getComponent().getClassName());
        // The choice screen is built from the same intent, so it sees customer 102's modes: the
        // stock-count order button shown, inventory hidden.
        ChooseActionActivity choice = Robolectric.buildActivity(ChooseActionActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.StockCountOrderButton).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.inventory_button).getVisibility());
    }

    @Test
    public void autoSyncOfTheStockCountDepartmentsStoresTheOrdersOfOtherDevices() throws Exception {
        Customer customer = db.getCustomerDbManager().queryForId(102L);
        // The test sets the last customer and turns autoSync on before the stock-count screen
        // opens, so that opening the screen starts the sync.
        LinenAssistantApp.setLastCustomer(customer);
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setAutoSync(true);
        LinenAssistantApp.setDevicePreferences(preferences);
        ConsumptionPoint department = new ConsumptionPoint(2101);
        department.setCustomer(customer);
        db.getConsumptionPointDbManager().create(department);
        ReplenishmentSchedule schedule = new ReplenishmentSchedule(2201);
        schedule.setCustomer(customer);
        db.getReplenishmentScheduleDbManager().create(schedule);
        RepScheduleDist distribution = new RepScheduleDist();
        distribution.setReplenishmentSchedule(schedule);
        // The distribution links department 2101 to schedule 2201, the schedule named in the other
        // device's order.
        distribution.setConsPointID(2101);
        distribution.setCustomer(customer);
        db.getRepScheduleDistDbManager().create(distribution);
        // The selected date is set only on the object passed as the extra, after the row was
        // stored.
        schedule.setSelectedDate(new Date());
        // linen of the same product sent to the laundry here: a count without a department
        CountTransaction sent = new CountTransaction();
        sent.setCustomer(customer);
        sent.setCustomerProductId(1021);
        sent.setScannedQuantity(1);
        sent.setTransactionType((short) 5);
        db.getCountTransactionDbManager().create(sent);
        // another device's order for this customer, schedule and day
        JsonObject upload = new Gson().fromJson("{'confirmOrders': true, 'countTransactions': [{'CP': 1021, 'CI': 2101, 'CU': 102, 'RI': 2201, 'EQ': 7, 'TT': 2, 'RD': "
                + Utils.fromDateToLong(new Date()) + "}]}", JsonObject.class);
        AuthenticationCredentials anna = LinenAssistantApp.getAuthenticationCredentials();
        // The order is recorded on the server as if another device had uploaded it, using the
        // logged-in user's credentials.
        server.server.answer("uploadCountsLA", new StandInServer.Call(upload, anna.getUsername(), anna.getPassword()));

        Intent intent = new Intent(LinenAssistantApp.getContext(), SelectDepartmentForStockCountActivity.class).putExtra("replenishmentSchedule", schedule);
        Robolectric.buildActivity(SelectDepartmentForStockCountActivity.class, intent).setup();
        // An exported count appears only once the sync has stored the other device's order.
        StandInServerRule.waitFor(() -> db.getCountTransactionDbManager().getCountTransactionNo(customer, CountTransaction.STATUS_EXPORTED) > 0);

        CountTransaction order = db.getCountTransactionDbManager().getCountTransactionsForCustomer(customer, CountTransaction.STATUS_EXPORTED).get(0);
        // 7 and 2101 are the EQ and CI of the uploaded JSON.
        assertEquals(7, order.getEnteredQuantity());
        assertEquals(2101, order.getConsumptionPoint().getConsumptionPointId());
        // For today at midnight and type 2, the same type as the order's TT, the department's
        // status is expected to be 3.
        assertEquals(3L, db.getConsPointStatusDbManager().getConsPointStatusByDate(department, 2,
                Utils.getDateAtMidnightTimestamp(System.currentTimeMillis())).getStatus());
    }
}
