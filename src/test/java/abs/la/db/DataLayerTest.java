/*
 * Tests the schema and the database managers' queries directly, with no screens, against the
 * helper from DatabaseHelper.getInstance(). setUp stores customer 7, one uniquely coded on-site
 * product 70, and points 1 (department 10) and 2 (department 20), each linked to product 70. The
 * schedule helper adds a day row and one distribution row per point. The count helper adds product
 * 70 rows with entered quantity 4. Each test inserts its own rows, then checks what the queries
 * return; tearDown releases the helper.
 */
package abs.la.db;

import abs.la.LinenAssistantApp;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DevicePreferences;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.dao.PackingNoteLine;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserDepartment;
import abs.la.util.ProductsUtil;
import abs.la.util.Utils;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The schema and the managers' queries on rows inserted here, in Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * One day in milliseconds, 86,400,000. Tests add or subtract half of it so a timestamp lands
	 * in the middle of the intended day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private DatabaseHelper db;
	private Customer customer;
	private CustomerProduct product;
	private ConsumptionPoint cp1;
	private ConsumptionPoint cp2;

	@Before
	public void setUp() {
		db = DatabaseHelper.getInstance();
		customer = new Customer(7);
		db.getCustomerDbManager().create(customer);
		LinenAssistantApp.setLastCustomer(customer);
		product = new CustomerProduct(70);
		product.setCustomer(customer);
		product.setOnSiteInventory("Y");
		product.setUniquelyCodedYN("Y");
		db.getCustomerProductDbManager().create(product);
		cp1 = point(1, 10, "Ward A");
		cp2 = point(2, 20, "Ward B");
	}

	@After
	public void tearDown() {
		db.releaseHelper();
	}

	/**
	 * Each point gets a ConsPointProduct row for product 70, so queries that need a linked product
	 * find it at both points.
	 */
	private ConsumptionPoint point(long id, long departmentId, String name) {
		ConsumptionPoint cp = new ConsumptionPoint(id);
		cp.setCustomer(customer);
		cp.setDepartmentId(departmentId);
		cp.setDepartmentName(name);
		db.getConsumptionPointDbManager().create(cp);
		ConsPointProduct cpp = new ConsPointProduct();
		cpp.setConsPoint(cp);
		cpp.setCustomerProduct(product);
		cpp.setCustomer(customer);
		db.getConsPointProductDbManager().create(cpp);
		return cp;
	}

	/**
	 * The delivery day is the day after, wrapping within Calendar's 1 to 7: Monday (2) gives 3
	 * (Tuesday), and Saturday (7) gives 1 (Sunday). The deadline may be null, and each point
	 * passed gets a distribution row.
	 */
	private ReplenishmentSchedule schedule(long id, int type, int day, String deadline, ConsumptionPoint... points) {
		ReplenishmentSchedule schedule = new ReplenishmentSchedule(id);
		schedule.setReplenishmentType(type);
		schedule.setDescription("S" + id);
		schedule.setCustomer(customer);
		db.getReplenishmentScheduleDbManager().create(schedule);
		RepScheduleDay scheduleDay = new RepScheduleDay();
		scheduleDay.setReplenishmentSchedule(schedule);
		scheduleDay.setDayId(day);
		scheduleDay.setDeliveryDayId(day % 7 + 1);
		scheduleDay.setOrderDeadline(deadline);
		db.getRepScheduleDayDbManager().create(scheduleDay);
		for (ConsumptionPoint point : points) {
			RepScheduleDist dist = new RepScheduleDist();
			dist.setReplenishmentSchedule(schedule);
			dist.setConsPointID(point.getConsumptionPointId());
			dist.setCustomer(customer);
			db.getRepScheduleDistDbManager().create(dist);
		}
		return schedule;
	}

	/**
	 * The customer and point are set as given, and the point may be null. The product is always 70
	 * and the entered quantity always 4.
	 */
	private CountTransaction count(Customer c, ConsumptionPoint cp, int type, int status, long requestedDelDate) {
		CountTransaction ct = new CountTransaction();
		ct.setCustomer(c);
		ct.setConsumptionPoint(cp);
		ct.setCustomerProductId(product.getCustomerProductId());
		ct.setTransactionType((short) type);
		ct.setExportStatus(status);
		ct.setRequestedDelDate(requestedDelDate);
		ct.setEnteredQuantity(4);
		db.getCountTransactionDbManager().create(ct);
		return ct;
	}

	/**
	 * Keeps query order, so comparing with Arrays.asList also checks the order of the returned
	 * points.
	 */
	private static List<Long> ids(List<ConsumptionPoint> points) {
		List<Long> ids = new ArrayList<Long>();
		for (ConsumptionPoint point : points) {
			ids.add(point.getConsumptionPointId());
		}
		return ids;
	}

	@Test
	public void freshInstallHasEveryTableAndClearAllTablesKeepsDevicePreferences() throws Exception {
		List<String> tables = new ArrayList<String>();
		// lower(name) lets the check ignore the case of the created table names; each missing
		// table fails with its name as the message.
		try (Cursor cursor = db.getReadableDatabase().rawQuery("select lower(name) from sqlite_master where type = 'table'", null)) {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		}
		for (String table : Arrays.asList("logdb", "customer", "webuser", "webusercustomer", "webuserdepartment",
				"uniqueitem", "customerproduct", "consumptionpoint", "conspointproduct", "counttransaction",
				"scantransaction", "devicepreferences", "lastuserproperties", "conspointstatus", "uhftagfilter",
				"replenishmentschedule", "repscheduledist", "repscheduleday", "occupationleveltransaction",
				"productseqchangetransaction", "packingnoteheader", "packingnoteline", "packingnoteitem",
				"global", "configurationdto")) {
			assertTrue(table, tables.contains(table));
		}

		// Makes sure at least one preferences row exists, so keeping the count unchanged through
		// clearAllTables shows that the table is spared while customer rows are removed.
		assertNotNull(db.getDevicePreferencesDbManager().createOrUpdate(new DevicePreferences()));
		long preferences = db.getDevicePreferencesDbManager().countOf();
		db.clearAllTables();
		assertEquals(preferences, db.getDevicePreferencesDbManager().countOf());
		assertEquals(0, db.getCustomerDbManager().countOf());
		assertNull(db.getCustomerDbManager().queryForId(7L));
	}

	@Test
	public void webUserDepartmentsRestrictThePointsListed() throws Exception {
		WebUser restricted = new WebUser();
		restricted.setWebUserId(3);
		db.getWebUserDbManager().create(restricted);
		WebUserDepartment department = new WebUserDepartment();
		department.setWebUser(restricted);
		department.setDepartmentId(10);
		db.getWebUserDepartmentDbManager().create(department);
		WebUser free = new WebUser();
		free.setWebUserId(4);
		db.getWebUserDbManager().create(free);

		// User 3 is limited to department 10 and sees only point 1. User 4 has no department rows,
		// and the unrestricted query lists both points in id order.
		assertEquals(1, db.getWebUserDepartmentDbManager().countWebUserDepartments(restricted, customer));
		assertEquals(0, db.getWebUserDepartmentDbManager().countWebUserDepartments(free, customer));
		ConsumptionPointDBManager points = db.getConsumptionPointDbManager();
		assertEquals(Arrays.asList(1L), ids(points.getConsumptionPointsForCustomerWithWebUserRestrictions(restricted, customer)));
		assertEquals(Arrays.asList(1L, 2L), ids(points.getConsumptionPointsForCustomerNoRestrictions(customer)));

		// Stock count: schedules of the day (type 0) and their points with a norm stock that day.
		schedule(50, 0, Calendar.MONDAY, "10:00", cp1, cp2);
		schedule(60, 1, Calendar.MONDAY, null, cp1, cp2);
		db.getCountTransactionDbManager().executeRaw("update conspointproduct set normstockqty2 = 5");
		// Only the type 0 schedule is returned for Monday, with count delivery day 3 (Tuesday)
		// from the helper's day % 7 + 1; Friday has no schedule.
		List<ReplenishmentSchedule> schedules = db.getReplenishmentScheduleDbManager().getReplenishmentSchedulesForDay(Calendar.MONDAY, customer);
		assertEquals(1, schedules.size());
		assertEquals(50, schedules.get(0).getReplenishmentScheduleId());
		assertEquals(Calendar.TUESDAY, schedules.get(0).getCountDeliveryDay());
		assertTrue(db.getReplenishmentScheduleDbManager().getReplenishmentSchedulesForDay(Calendar.FRIDAY, customer).isEmpty());
		List<Long> scheduleIds = Collections.singletonList(50L);
		// With schedule 50 on Monday, the restricted user gets point 1 and no restriction gives
		// both. Tuesday gives none, since only Monday's norm stock column was set.
		assertEquals(Arrays.asList(1L), ids(points.getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(scheduleIds, customer, restricted, Calendar.MONDAY)));
		assertEquals(Arrays.asList(1L, 2L), ids(points.getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(scheduleIds, Calendar.MONDAY)));
		assertTrue(points.getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(scheduleIds, Calendar.TUESDAY).isEmpty());
		assertEquals(50, db.getRepScheduleDistDbManager().getReplenishmentScheduleByConsumptionPointID(2).getReplenishmentScheduleId());
	}

	@Test
	public void allocationExcludesTheSourcePointAndReadsItsDateAtMidnight() throws Exception {
		// Schedule 60 is type 1: it is the one allocation schedule for Monday and the one type 1
		// schedule of the customer.
		ReplenishmentSchedule allocation = schedule(60, 1, Calendar.MONDAY, null, cp1, cp2);
		assertEquals(1, db.getReplenishmentScheduleDbManager().getAllocationSchedulesForDay(Calendar.MONDAY, customer).size());
		assertEquals(1, db.getReplenishmentScheduleDbManager().getSchedulesForCustomer(customer, 1).size());
		ConsumptionPointDBManager points = db.getConsumptionPointDbManager();
		// Destination lists leave out the source point: source 1 gives [2] and source 2 gives [1],
		// with or without a schedule.
		assertEquals(Arrays.asList(2L), ids(points.getConsumptionPointsDestinationForCustomerAllocationScheduleNoRestrictions(allocation, cp1)));
		assertEquals(Arrays.asList(1L), ids(points.getConsumptionPointsDestinationForCustomerAllocationNoScheduleNoRestrictions(customer, cp2)));

		long today = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());
		// A type 3 row at point 2 from point 1 under schedule 60, stored at today's midnight.
		CountTransaction moved = count(customer, cp2, 3, 0, today);
		moved.setFromConsPointId(1);
		moved.setReplenishmentSchedule(allocation);
		db.getCountTransactionDbManager().update(moved);
		// The query is given midday (today + DAY / 2) but still finds the midnight row, returning
		// product 70 with the moved 4. The no-schedule query with point 2 as both ends reports 0.
		List<CustomerProduct> products = db.getCustomerProductDbManager().getProductsForAllocation(cp1, cp2, allocation, Calendar.MONDAY, today + DAY / 2);
		assertEquals(1, products.size());
		assertEquals(4, products.get(0).getQuantity());
		assertEquals(0, db.getCustomerProductDbManager().getProductsForAllocationNoSchedule(cp2, cp2, Calendar.MONDAY, today).get(0).getQuantity());
	}

	@Test
	public void exportStatusSelectsWhatIsUploadedCountedAndCleanedUp() throws Exception {
		Customer other = new Customer(8);
		db.getCustomerDbManager().create(other);
		// Customer 7 has one pending type 2 row and one exported type 1 row; customer 8 has one
		// pending row with no point.
		CountTransaction pending = count(customer, cp1, 2, CountTransaction.STATUS_NEW, 0);
		count(customer, cp1, 1, CountTransaction.STATUS_EXPORTED, 0);
		count(other, null, 2, CountTransaction.STATUS_NEW, 0);
		CountTransactionDBManager counts = db.getCountTransactionDbManager();
		// Status 0 selects one of customer 7's two rows, and it is the type 2 row; the
		// not-exported total counts two rows across both customers.
		assertEquals(1, counts.getCountTransactionsForCustomer(customer, 0).size());
		assertEquals(1, counts.getCountTransactionsForCustomer(customer, 0, 2).size());
		assertEquals(0, counts.getCountTransactionsForCustomer(customer, 0, 1).size());
		assertEquals(2, counts.getAllNotExportedTransactionsNo());

		// After the status update, customer 7 has no status 0 rows left. Deleting with status 1
		// then brings the table from three rows to one.
		counts.updateCountTransactionsStatus(Collections.singletonList(pending));
		assertEquals(0, counts.getCountTransactionNo(customer, 0));
		counts.deleteCountTransactions(customer, 1);
		assertEquals(1, counts.countOf());

		ScanTransactionDBManager scans = db.getScanTransactionDbManager();
		// Two scans, E0 with status 0 and E1 with status 1. Status 0 selects only E0. Deleting
		// status 1 leaves E0 alone, which is also the one not-exported scan.
		for (int status = 0; status < 2; status++) {
			ScanTransaction scan = new ScanTransaction();
			scan.setIdCode("E" + status);
			scan.setCustomer(customer);
			scan.setConsumptionPoint(cp1);
			scan.setExportStatus(status);
			scans.create(scan);
		}
		assertEquals(1, scans.getScanTransactionNo(customer, 0));
		assertEquals("E0", scans.getScanTransactionsForCustomer(customer, 0).get(0).getIdCode());
		scans.deleteScanTransactions(customer, 1);
		assertEquals(1, scans.countOf());
		assertEquals(1, scans.getAllNotExportedTransactionsNo());
	}

	@Test
	public void dateKeyedQueriesMatchOnMidnight() throws Exception {
		long today = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());
		// Stepping half a day back or one and a half days forward before taking midnight lands in
		// yesterday or tomorrow, even when a day is not exactly 24 hours long.
		long yesterday = Utils.getDateAtMidnightTimestamp(today - DAY / 2);
		long tomorrow = Utils.getDateAtMidnightTimestamp(today + DAY + DAY / 2);
		CountTransactionDBManager counts = db.getCountTransactionDbManager();
		count(customer, cp1, 2, 0, today);
		// The single row key matches only today's midnight, not tomorrow's.
		assertNotNull(counts.getCountTransactionForStockCount(customer, cp1, today, product, 2));
		assertNull(counts.getCountTransactionForStockCount(customer, cp1, tomorrow, product, 2));
		assertNotNull(counts.getCountTransactionsForStockCount(customer, cp1, today + DAY / 2, 2));

		ConsPointStatusDBManager statuses = db.getConsPointStatusDbManager();
		// Type 2 statuses for yesterday and today, both keyed at midnight.
		for (long selectedDate : new long[] {yesterday, today}) {
			ConsPointStatus status = new ConsPointStatus();
			status.setCustomer(customer);
			status.setConsPointId(1);
			status.setTransactionType(2);
			status.setSelectedDate(selectedDate);
			statuses.create(status);
		}
		// A type 1 status stored at the current time, not at midnight, is still found as today's.
		// No type 3 status exists.
		ConsPointStatus inventory = new ConsPointStatus();
		inventory.setCustomer(customer);
		inventory.setConsPointId(1);
		inventory.setTransactionType(1);
		inventory.setSelectedDate(System.currentTimeMillis());
		inventory.setStatus(3);
		statuses.create(inventory);
		assertEquals(3, statuses.getTodayConsPointStatus(cp1, 1).getStatus());
		assertNull(statuses.getTodayConsPointStatus(cp1, 3));
		// Deleting type 2 statuses for the customer removes yesterday's row but leaves today's,
		// which is still found with or without the type.
		statuses.deleteConsPointStatus(customer, 2);
		assertNull(statuses.getConsPointStatusByDate(cp1, 2, yesterday));
		assertNotNull(statuses.getConsPointStatusByDate(cp1, 2, today));
		assertNotNull(statuses.getConsPointStatusByDate(cp1, today));

		// A pending stock count is late once its schedule day's order deadline has passed.
		schedule(50, 0, Utils.getDayOfWeek(new Date(tomorrow)), "00:00", cp1);
		count(customer, cp1, 2, 0, tomorrow);
		assertFalse(counts.existsCountsAfterDeadline());
		schedule(51, 0, Utils.getDayOfWeek(new Date(yesterday)), "00:00", cp1);
		count(customer, cp1, 2, 0, yesterday);
		assertTrue(counts.existsCountsAfterDeadline());
	}

	@Test
	public void rescanAtAnotherPointMovesTheItemAndItsCount() throws Exception {
		// Item E1 is counted at point 1 with scanned quantity 1, in a type 1 row with status 1.
		CountTransaction atFirstPoint = count(customer, cp1, 1, 1, 0);
		atFirstPoint.setScannedQuantity(1);
		db.getCountTransactionDbManager().update(atFirstPoint);
		db.getScanTransactionDbManager().create(ProductsUtil.getScanTransaction(1, 70, "E1", cp1, 0));

		// Handling the scan of E1 again, for point 2, moves it from point 1.
		ProductsUtil.executeDbOperationInTransaction(db.getScanTransactionDbManager().getScanTransaction("E1", 1), 1, cp2, null);

		// ORMLite's object cache could return the objects held before the move; clearing it makes
		// the asserts read stored rows.
		db.getCountTransactionDbManager().clearObjectCache();
		db.getScanTransactionDbManager().clearObjectCache();
		// Point 1's scanned quantity drops to 0, point 2's becomes 1, and the scan row now points
		// at point 2.
		assertEquals(0, db.getCountTransactionDbManager().getCountTransaction(customer, cp1, product, 1).getScannedQuantity());
		assertEquals(1, db.getCountTransactionDbManager().getCountTransaction(customer, cp2, product, 1).getScannedQuantity());
		assertEquals(2, db.getScanTransactionDbManager().getScanTransaction("E1", 1).getConsumptionPoint().getConsumptionPointId());
	}

	@Test
	public void deliveryNotesOfYesterdayAndTodayRemain() throws Exception {
		long today = Utils.fromDateToLong(new Date());
		PackingNoteHeaderDBManager headers = db.getPackingNoteHeaderDBManager();
		// Three notes, numbered 97, 99 and 100 from 100 + date - today, each with one line of
		// quantity 5 and one scanned item.
		for (long date : new long[] {today - 3, today - 1, today}) {
			PackingNoteHeader header = new PackingNoteHeader();
			header.setNoteNumber(100 + date - today);
			header.setCustomerId(7);
			header.setDeliveryDate(date);
			headers.create(header);
			PackingNoteLine line = new PackingNoteLine();
			line.setPackingNoteHeader(header);
			line.setQuantity(5);
			db.getPackingNoteLineDBManager().create(line);
			PackingNoteItem item = new PackingNoteItem();
			item.setPackingNoteHeader(header);
			item.setScanned(true);
			db.getPackingNoteItemDBManager().create(item);
		}
		// Only the oldest note is removed, with its line and item; the remaining delivery dates
		// come back in ascending order.
		headers.deleteOldPackingNotes();
		assertEquals(Arrays.asList(today - 1, today), headers.getDeliveryDates());
		assertEquals(2, db.getPackingNoteLineDBManager().countOf());
		assertEquals(2, db.getPackingNoteItemDBManager().getNumberOfPackingNoteItemsForCustomer(7));
		assertEquals(2, headers.getNumberOfPackingNotesForCustomer(customer));
		// Today's note expects 5 from its line and has 1 scanned from its one item.
		assertEquals(5, headers.getDeliveryNoteList(today).get(0).getQtyExpected());
		assertEquals(1, headers.getDeliveryNoteList(today).get(0).getQtyScanned());
	}
}
