/*
 * Drives the allocation screens from the schedule and department lists down to the saved product
 * quantity, and checks the CountTransaction rows and ConsPointStatus records that result. setUp
 * stores customer 7 with three departments, of which only Ward B holds the product Sheet, and an
 * allocation schedule for today that covers all three departments. tap, next and pickStoreThenWard
 * move through the screens in the order the app expects: source department, then destination, then
 * product, then quantity. tearDown clears the cached product list and releases the database.
 */
package abs.la.activity.reallocation;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reallocation jobs from the department screens to the stored transactions and statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ReallocationTest {

	/**
	 * These fields are set in setUp before every test, so each test starts from the same stored
	 * rows.
	 */
	private DatabaseHelper db;
	private Customer customer;
	private ConsumptionPoint store;
	private ConsumptionPoint ward;

	@Before
	public void setUp() throws Exception {
		db = DatabaseHelper.getInstance();
		customer = new Customer(7);
		db.getCustomerDbManager().create(customer);
		LinenAssistantApp.setLastCustomer(customer);
		WebUser webUser = new WebUser();
		webUser.setWebUserId(3);
		db.getWebUserDbManager().create(webUser);
		// The logged-in web user is set as well as the customer, so the screens and saves that
		// need a current user can find one.
		LinenAssistantApp.setLastLoggedInWebUser(webUser);
		CustomerProduct product = new CustomerProduct(70);
		product.setCustomer(customer);
		product.setProductDescription("Sheet");
		db.getCustomerProductDbManager().create(product);

		store = point(1, "Linen room");
		ward = point(2, "Ward B");
		ConsumptionPoint empty = point(3, "Ward C");
		ConsPointProduct cpp = new ConsPointProduct();
		cpp.setConsPoint(ward);
		cpp.setCustomerProduct(product);
		cpp.setCustomer(customer);
		db.getConsPointProductDbManager().create(cpp);
		// Sets today's delivery standard quantity to 10 on the ward's product. The column name
		// ends in today's weekday number, and the scheduled test derives its stocked figure from
		// this 10.
		db.getCountTransactionDbManager().executeRaw("update conspointproduct set delStdQty"
				+ Utils.getDayOfWeek(new Date()) + " = 10");

		ReplenishmentSchedule schedule = new ReplenishmentSchedule(60);
		// Replenishment type 1 is the type the allocation schedule list shows. Customer 8 in the
		// last test has no such schedule.
		schedule.setReplenishmentType(1);
		schedule.setDescription("Allocation");
		schedule.setCustomer(customer);
		db.getReplenishmentScheduleDbManager().create(schedule);
		RepScheduleDay day = new RepScheduleDay();
		day.setReplenishmentSchedule(schedule);
		// The schedule runs on today's weekday, which makes it the first row of the schedule list.
		day.setDayId(Utils.getDayOfWeek(new Date()));
		db.getRepScheduleDayDbManager().create(day);
		// All three departments are in the schedule's distribution, so Ward C is left out of the
		// destinations only because it has no products.
		for (ConsumptionPoint cp : new ConsumptionPoint[] { store, ward, empty }) {
			RepScheduleDist dist = new RepScheduleDist();
			dist.setReplenishmentSchedule(schedule);
			dist.setConsPointID(cp.getConsumptionPointId());
			dist.setCustomer(customer);
			db.getRepScheduleDistDbManager().create(dist);
		}
	}

	@After
	public void tearDown() {
		LinenAssistantApp.setLastSelectedCustomerProducts(null);
		db.releaseHelper();
	}

	private ConsumptionPoint point(long id, String name) {
		ConsumptionPoint cp = new ConsumptionPoint(id);
		cp.setCustomer(customer);
		// The department id is ten times the point id, and the department number equals it.
		cp.setDepartmentId(id * 10);
		cp.setDepartmentNumber(id);
		cp.setDepartmentName(name);
		db.getConsumptionPointDbManager().create(cp);
		return cp;
	}

	private static void tap(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row view comes from the adapter, so the click listener gets a real row, and the
		// position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds whichever activity the screen started, from the intent it started it with, so the
		// test follows the same path as the app.
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test instead of being caught.
			throw new AssertionError(e);
		}
	}

	/** Picks the source and then the destination on a department screen; returns the destinations offered. */
	private static ListView pickStoreThenWard(Activity departments) {
		// The first tap picks row 0, the source (Linen room). The same list then shows the
		// destinations, whose row 0 is Ward B.
		tap(departments, R.id.listDepartments, 0);
		ListView destinations = (ListView) departments.findViewById(R.id.listDepartments);
		tap(departments, R.id.listDepartments, 0);
		return destinations;
	}

	@Test
	public void scheduledAllocationStoresCountedAndStockedFromSourceToDestination() throws Exception {
		Activity schedules = Robolectric.buildActivity(SelectAllocationScheduleActionActivity.class).setup().get();
		tap(schedules, R.id.listAllocateSchedules, 0);
		Activity departments = next(schedules);

		ListView destinations = pickStoreThenWard(departments);
		// The empty ward has no products and is not offered; the source is not its own destination.
		assertEquals(1, destinations.getAdapter().getCount());
		assertEquals("Ward B", ((ConsumptionPoint) destinations.getAdapter().getItem(0)).getDepartmentName());

		Activity products = next(departments);
		tap(products, R.id.listProducts, 0);
		Activity parLevel = next(products);
		((EditText) parLevel.findViewById(R.id.editCounted)).setText("4");
		// The stocked figure is derived from the quantity set in setUp: 10 − 4 = 6.
		assertEquals("6", ((EditText) parLevel.findViewById(R.id.editStocked)).getText().toString());
		parLevel.findViewById(R.id.btnSave).performClick();
		// Going back from the products screen is what writes the transaction and status checked
		// below.
		products.onBackPressed();

		long today = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());
		List<CountTransaction> rows = db.getCountTransactionDbManager().queryForAll();
		assertEquals(1, rows.size());
		CountTransaction row = rows.get(0);
		// Type 3 is the scheduled allocation. The row stores the destination ward, the source
		// store, schedule 60, today's date, 6 as entered and 4 as counted.
		assertEquals(3, row.getTransactionType());
		assertEquals(ward.getConsumptionPointId(), row.getConsumptionPoint().getConsumptionPointId());
		assertEquals(store.getConsumptionPointId(), row.getFromConsPointId());
		assertEquals(60, row.getReplenishmentSchedule().getReplenishmentScheduleId());
		assertEquals(today, row.getRequestedDelDate());
		assertEquals(6, row.getEnteredQuantity());
		assertEquals(4, row.getNormStockQty());
		// The customer's transaction counter goes from nothing to 1 for the single saved row.
		assertEquals(1, db.getCustomerDbManager().queryForId(7L).getLastCountTransactionNo());
		assertEquals(2, db.getConsPointStatusDbManager().getConsPointStatusByDate(ward, 3, today).getStatus());
	}

	@Test
	public void addExtraAndReturnStoreTheirTypesOnTheChosenDay() throws Exception {
		long yesterday = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis() - 24L * 3600 * 1000);
		String[] actions = { SelectAllocationActionActivity.ACTION_ADD_EXTRA_EMERGENCY, SelectAllocationActionActivity.ACTION_RETURN };
		for (int i = 0; i < actions.length; i++) {
			// Type 6 goes with the extra emergency action and type 7 with the return action. The
			// quantity typed is the type itself, so each row can be told apart.
			int type = 6 + i;
			Intent intent = new Intent().putExtra(SelectAllocationActionActivity.KEY_SELECTED_ALLOCATION_ACTION, actions[i]);
			Activity departments = Robolectric.buildActivity(SelectDestinationDepartmentAllocationNoScheduleActivity.class, intent)
					.setup().get();
			departments.findViewById(R.id.calendarIcon).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment days = (DialogFragment) departments.getFragmentManager().findFragmentByTag("");
			ListView dayList = (ListView) days.getView().findViewById(R.id.dayList);
			// Day list position 1 picks yesterday, the date that the saved row and status must
			// carry.
			dayList.performItemClick(null, 1, 1);

			pickStoreThenWard(departments);
			Activity products = next(departments);
			tap(products, R.id.listProducts, 0);
			Activity quantity = next(products);
			((EditText) quantity.findViewById(R.id.editQuantity)).setText(String.valueOf(type));
			quantity.findViewById(R.id.btnSave).performClick();
			products.onBackPressed();

			// Only this pass's row is checked, because the query filters on its transaction type.
			List<CountTransaction> rows = db.getCountTransactionDbManager().queryForEq("transactionType", (short) type);
			assertEquals(1, rows.size());
			assertEquals(yesterday, rows.get(0).getRequestedDelDate());
			assertEquals(type, rows.get(0).getEnteredQuantity());
			assertEquals(store.getConsumptionPointId(), rows.get(0).getFromConsPointId());
			ConsPointStatus status = db.getConsPointStatusDbManager().getConsPointStatusByDate(ward, type, yesterday);
			assertEquals(2, status.getStatus());
		}
	}

	@Test
	public void productScreensRecreatedWhileTheirListIsCachedShowItAgain() throws Exception {
		Activity schedules = Robolectric.buildActivity(SelectAllocationScheduleActionActivity.class).setup().get();
		tap(schedules, R.id.listAllocateSchedules, 0);
		// Three kinds of department screen: the extra emergency and return screens built directly,
		// and the scheduled one opened from the schedule list.
		Activity[] departmentScreens = {
				Robolectric.buildActivity(SelectDestinationDepartmentAllocationNoScheduleActivity.class, new Intent().putExtra(
						SelectAllocationActionActivity.KEY_SELECTED_ALLOCATION_ACTION, SelectAllocationActionActivity.ACTION_ADD_EXTRA_EMERGENCY)).setup().get(),
				Robolectric.buildActivity(SelectDestinationDepartmentAllocationNoScheduleActivity.class, new Intent().putExtra(
						SelectAllocationActionActivity.KEY_SELECTED_ALLOCATION_ACTION, SelectAllocationActionActivity.ACTION_RETURN)).setup().get(),
				next(schedules) };
		for (Activity departments : departmentScreens) {
			pickStoreThenWard(departments);
			Intent intent = shadowOf(departments).getNextStartedActivity();
			ActivityController<? extends Activity> products = Robolectric.buildActivity(activityClass(intent), intent).setup();
			// opening a product keeps the list cached; the screen is then turned (recreated)
			tap(products.get(), R.id.listProducts, 0);
			// recreate() destroys and rebuilds the products screen while the product list is still
			// cached, and the rebuilt screen must still show the one product.
			Activity recreated = products.recreate().get();
			assertEquals(1, ((ListView) recreated.findViewById(R.id.listProducts)).getAdapter().getCount());
			recreated.onBackPressed();
		}
		// the scheduled allocation's sheet is not allocated yet: back asks before marking the ward done
		long today = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());
		// No status row exists for the ward today, because nothing was saved on the scheduled
		// screen.
		assertNull(db.getConsPointStatusDbManager().getConsPointStatusByDate(ward, 3, today));
	}

	@Test
	public void aCustomerWithoutAllocationSchedulesGetsTheNoScheduleRow() throws Exception {
		// Customer 8 is only set as the last customer and is never stored, so no schedule belongs
		// to it.
		LinenAssistantApp.setLastCustomer(new Customer(8));
		Activity schedules = Robolectric.buildActivity(SelectAllocationScheduleActionActivity.class).setup().get();
		ListView list = (ListView) schedules.findViewById(R.id.listAllocateSchedules);
		assertEquals(1, list.getAdapter().getCount());
		// The single row is a ReplenishmentSchedule whose description is the
		// no-stock-count-required title.
		assertEquals(schedules.getString(R.string.titleNoStockCountRequired),
				((ReplenishmentSchedule) list.getAdapter().getItem(0)).getDescription());
	}
}
