/*
 * Loads consumption points from the database for pick lists, each method running one SQL query and
 * copying the result columns by position into new ConsumptionPoint objects. The queries vary along
 * three axes: the whole customer versus a replenishment schedule, an optional web-user department
 * filter, and an optional excluded current point for destination lists. The schedule queries that
 * take a day column pick it from a Calendar weekday and splice it and an id list into the SQL text
 * before running it. Every method except the last lets SQLException escape; the last logs it and
 * returns an empty list.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DAO for ConsumptionPoint rows keyed by Long, adding raw SQL finders on top of the inherited
 * query support.
 */
public class ConsumptionPointDBManager extends LaBaseDaoImpl<ConsumptionPoint, Long> {

	/**
	 * Passes the entity class through to the base DAO.
	 */
	public ConsumptionPointDBManager(Class<ConsumptionPoint> dataclass)
			throws SQLException {
		super(dataclass);
	}

	/**
	 * Passes the connection source and entity class through to the base DAO.
	 */
	public ConsumptionPointDBManager(ConnectionSource cs, Class<ConsumptionPoint> dataclass)
			throws SQLException {
		super(cs, dataclass);
	}
	/**
	 * Returns the customer's points that hold at least one product with on-site inventory, sorted
	 * by department name and point number, with no web-user filter.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerNoRestrictions (Customer customer) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
	// The EXISTS subquery keeps a point only if some conspointproduct row links it to a
	// customerproduct whose onSiteInventory is 'Y'. The single ? is bound to the customer id.
	GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "  c.departmentId, \n" +
							  "  c.departmentNumber,\n" +
							  "  c.departmentName,\n" +
							  "  c.consPointNumber,\n" +
							  "  c.consPointName,\n" +
							  "  c.scanIDcode\n" +
							  "   from consumptionpoint c \n" +   
					          "  where c.customer_id = ?\n" +
						      "    and exists (select cp.consumptionpoint_id\n" +
					          "                 from conspointproduct cp,\n" +
							  "      \t\t\t\t customerproduct cup\n" +
							  "     where cp.consumptionpoint_id = c.consumptionPointId\n" +
							  "       and cup.customerProductId = cp.customerproduct_id\n" +
							  "       and cup.onSiteInventory='Y') ORDER BY c.departmentName, c.consPointNumber" ,
							  		String.valueOf(customer.getCustomerId()));
			// Columns arrive as strings in select order, so index 0 is consumptionPointId through
			// index 6 scanIDcode. Only these seven fields are set and the rest of each object
			// keeps its defaults. A numeric column that parseLong cannot read throws
			// NumberFormatException.
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Same result as the unrestricted customer query, narrowed to points whose department is
	 * assigned to the given web user through webuserdepartment.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerWithWebUserRestrictions (WebUser webUser, Customer customer) throws SQLException {
		List<ConsumptionPoint> consPoints 	= new ArrayList<ConsumptionPoint>();
		// The ? markers are bound in order: first the customer id, then the web user id. The join
		// with webuserdepartment matches on departmentId, so a point returns one row for each
		// assignment row of its department to this user.
		GenericRawResults<String[]> rawResults 	= queryRaw("select c.consumptionPointId,\n" +
														"\tc.departmentId, \n" +
														" c.departmentNumber,\n" +
														"\tc.departmentName,\n" +
														"\tc.consPointNumber,\n" +
														"\tc.consPointName,\n" +
														"\tc.scanIDcode\n" +
														"   from consumptionpoint c, \n" +
														"        webuserdepartment w \n" +
														"  where c.customer_id = ?\n" +
														"    and w.departmentId = c.departmentId\n" +
														"    and w.webuser_id = ?\n" +
														"    and exists (select 1\n" +
														"                 from conspointproduct cp,\n" +
														"\t\t\t\t\t\t customerproduct cup\n" +
														"\t\t \t\t   where cp.consumptionpoint_id = c.consumptionPointId\n" +
														"\t\t   \t\t\tand cup.customerProductId = cp.customerproduct_id\n" +
														"\t\t   \t\t\tand cup.onSiteInventory='Y')  ORDER BY c.departmentName, c.consPointNumber \n" ,
														String.valueOf(customer.getCustomerId()),
														String.valueOf(webUser.getWebUserId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp = new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				consPoints.add(cp);
			}
		return consPoints;
	}
	
	/**
	 * Returns points on any of the given replenishment schedules that have at least one product
	 * with a norm stock quantity for the selected weekday, in count-sequence order. No customer
	 * filter is applied.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions (List<Long> replenishmentScheduleIds, int selectedDay) throws SQLException {
		// An empty id list returns early, so no query runs and no IN clause is built from nothing.
		if (replenishmentScheduleIds.isEmpty())
			return new ArrayList<ConsumptionPoint>();
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		
		// The norm stock column depends on the selected day of the week
		String attributeName = "normstockqty1";
		 // The Calendar constants run from SUNDAY = 1 to SATURDAY = 7, so the column suffix equals
		 // the constant: Calendar.WEDNESDAY (4) picks normstockqty4. Any other value keeps the
		 // default normstockqty1.
		 switch (selectedDay) {
		 case Calendar.SUNDAY:
			 attributeName = "normstockqty1";
			 break;
		 case Calendar.MONDAY:
			 attributeName = "normstockqty2";
			 break;
		 case Calendar.TUESDAY:
			 attributeName = "normstockqty3";
			 break;
		 case Calendar.WEDNESDAY:
			 attributeName = "normstockqty4";
			 break;
		 case Calendar.THURSDAY:
			 attributeName = "normstockqty5";
			 break;
		 case Calendar.FRIDAY:
			 attributeName = "normstockqty6";
			 break;
		 case Calendar.SATURDAY:
			 attributeName = "normstockqty7";
			 break;
		 }
		// "###" is replaced by the chosen column name and "$$$" by the text
		// Utils.getInStatementForList builds from the ids, both by plain string substitution
		// before the query runs. The noOfProducts subquery counts the point's products whose day
		// column is not null, and only points where that count is above zero are kept. A point on
		// several of the listed schedules is returned once per repscheduledist row.
		GenericRawResults<String[]> rawResults = queryRaw(("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   (select count(cpp.customerproduct_id) " +
							  " from conspointproduct cpp " +
							  " where cpp.consumptionpoint_id = c.consumptionPointId and ### is not null) noOfProducts " +
							  "  from consumptionpoint c, \n" +
							  "        repscheduledist rsd\n" +
							  "  where rsd.consPointID = c.consumptionPointId\n" +
							  "    and rsd.replenishmentschedule_id in ($$$)\n" +
							  "    and noOfProducts > 0 order by rsd.countsequence, c.conspointnumber \n").replace("###", attributeName).replace("$$$", Utils.getInStatementForList(replenishmentScheduleIds)));
			// row[7] carries noOfProducts, which is used only as a filter and is not copied into
			// the object.
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Wraps one schedule's id in a list and passes the schedule's selected replenishment day, so
	 * the result follows the list version above.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions (ReplenishmentSchedule replenishmentSchedule) throws SQLException {
		List<Long> replenishmentScheduleIds = new ArrayList<Long>();
		replenishmentScheduleIds.add(replenishmentSchedule.getReplenishmentScheduleId());
		return getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(replenishmentScheduleIds, replenishmentSchedule.getSelectedDayForReplenishment());
	}
	
	/**
	 * Restricted form of the multi-schedule query: the customer must match and the point's
	 * department must be assigned to the web user. It also returns an empty list at once when no
	 * ids are given.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions (List<Long> replenishmentScheduleIds, Customer customer, WebUser webUser, int selectedDay) throws SQLException {
		if (replenishmentScheduleIds.isEmpty())
			return new ArrayList<ConsumptionPoint>();
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		
		// The norm stock column depends on the selected day of the week
		String attributeName = "normstockqty1";
		 // Same weekday-to-column mapping as the unrestricted schedule query, for example
		 // Calendar.SUNDAY (1) gives normstockqty1. Unknown values keep normstockqty1.
		 switch (selectedDay) {
		 case Calendar.SUNDAY:
			 attributeName = "normstockqty1";
			 break;
		 case Calendar.MONDAY:
			 attributeName = "normstockqty2";
			 break;
		 case Calendar.TUESDAY:
			 attributeName = "normstockqty3";
			 break;
		 case Calendar.WEDNESDAY:
			 attributeName = "normstockqty4";
			 break;
		 case Calendar.THURSDAY:
			 attributeName = "normstockqty5";
			 break;
		 case Calendar.FRIDAY:
			 attributeName = "normstockqty6";
			 break;
		 case Calendar.SATURDAY:
			 attributeName = "normstockqty7";
			 break;
		 }
		// The placeholders are substituted in the text first, and then the two ? markers are bound
		// to the customer id and the web user id in that order. Rows are ordered by the schedule's
		// count sequence, then by point number.
		GenericRawResults<String[]> rawResults = queryRaw(("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   (select count(cpp.customerproduct_id) " +
							  " from conspointproduct cpp " +
							  " where cpp.consumptionpoint_id = c.consumptionPointId and ### is not null) noOfProducts " +
							  "  from consumptionpoint c, \n" +
							  "        webuserdepartment w,\n" +
							  "        repscheduledist rsd\n" +
							  "  where c.customer_id = ?\n" +
							  "    and w.departmentId = c.departmentId\n" +
							  "    and w.webuser_id = ?\n" +
							  "    and rsd.consPointID = c.consumptionPointId\n" +
							  "    and rsd.replenishmentschedule_id in ($$$)\n" +
							  "    and noOfProducts > 0 order by rsd.countsequence, c.conspointnumber \n").replace("###", attributeName).replace("$$$", Utils.getInStatementForList(replenishmentScheduleIds)),
									 String.valueOf(customer.getCustomerId()),
									 String.valueOf(webUser.getWebUserId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Single-schedule convenience form that builds a one-element id list and takes the day from
	 * the schedule itself.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions (ReplenishmentSchedule replenishmentSchedule, Customer customer, WebUser webUser) throws SQLException {
		List<Long> replenishmentScheduleIds = new ArrayList<Long>();
		replenishmentScheduleIds.add(replenishmentSchedule.getReplenishmentScheduleId());
		return getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(replenishmentScheduleIds, customer, webUser, replenishmentSchedule.getSelectedDayForReplenishment());
	}
	
	/**
	 * Returns every point on the schedule with the extra bulk-department flag, ordered by count
	 * sequence, department number and point number. There is no product or day filter and no
	 * customer filter.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationScheduleNoRestrictions (ReplenishmentSchedule replenishmentSchedule) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		// The only ? is the schedule id. isBulkDepartmentYN is selected as the eighth column for
		// the mapping below.
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c, \n" +
							  "        repscheduledist rsd\n" +
							  "  where rsd.consPointID = c.consumptionPointId\n" +
							  "    and rsd.replenishmentschedule_id = ?\n" +
							  "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				// The flag is true only when the column parses to the integer 1, so "1" gives true
				// and "0" or any other integer gives false. Text that is not an integer throws
				// NumberFormatException.
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Restricted form of the schedule allocation query. The ? markers bind, in order, the customer
	 * id, the web user id and the schedule id, which must match the order of the conditions in the
	 * SQL.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationScheduleWithRestrictions (ReplenishmentSchedule replenishmentSchedule, Customer customer, WebUser webUser) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c, \n" +
							  "        webuserdepartment w,\n" +
							  "        repscheduledist rsd\n" +
							  "  where c.customer_id = ?\n" +
							  "    and w.departmentId = c.departmentId\n" +
							  "    and w.webuser_id = ?\n" +
							  "    and rsd.consPointID = c.consumptionPointId\n" +
							  "    and rsd.replenishmentschedule_id = ?\n" +
							  "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(customer.getCustomerId()),
							  String.valueOf(webUser.getWebUserId()),
							  String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Lists destination candidates on the schedule: every point on it except the current one,
	 * using the same columns and order as the allocation query.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationScheduleNoRestrictions (ReplenishmentSchedule replenishmentSchedule, ConsumptionPoint currentConsumptionPoint) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		// The ? markers bind the schedule id and then the current point's id. The <> condition
		// removes that point from the candidates.
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c, \n" +
							  "        repscheduledist rsd\n" +
							  "  where rsd.consPointID = c.consumptionPointId\n" +
							  "    and rsd.replenishmentschedule_id = ?\n" +
							  "    and c.consumptionPointId <> ?\n" +
							  "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()),
							  String.valueOf(currentConsumptionPoint.getConsumptionPointId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Destination list on a schedule limited to the customer and to the web user's departments,
	 * still leaving out the current point. Its four parameters bind in the order customer, web
	 * user, schedule, current point.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationScheduleWithRestrictions (ReplenishmentSchedule replenishmentSchedule, Customer customer, WebUser webUser, ConsumptionPoint currentConsumptionPoint) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c, \n" +
							  "        webuserdepartment w,\n" +
							  "        repscheduledist rsd\n" +
							  "  where c.customer_id = ?\n" +
							  "    and w.departmentId = c.departmentId\n" +
							  "    and w.webuser_id = ?\n" +
							  "    and rsd.consPointID = c.consumptionPointId\n" +
							  "    and rsd.replenishmentschedule_id = ?\n" +
							  "    and c.consumptionPointId <> ?\n" +
							  "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(customer.getCustomerId()),
							  String.valueOf(webUser.getWebUserId()),
							  String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()),
							  String.valueOf(currentConsumptionPoint.getConsumptionPointId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	
	/**
	 * Destination list for the whole customer without any schedule: all of the customer's points
	 * except the current one, ordered by department number and then point number.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationNoScheduleNoRestrictions (Customer customer, ConsumptionPoint currentConsumptionPoint) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c \n" +
							  "  where c.customer_id = ?\n" +
							  "    and c.consumptionPointId <> ?\n" +
							  "order by c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(customer.getCustomerId()),
							  String.valueOf(currentConsumptionPoint.getConsumptionPointId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Customer-wide destination list narrowed to departments assigned to the web user. It binds
	 * the customer id, the web user id and the excluded point id in that order.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationNoScheduleWithRestrictions (Customer customer, WebUser webUser, ConsumptionPoint currentConsumptionPoint) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c, \n" +
							  "        webuserdepartment w\n" +
							  "  where c.customer_id = ?\n" +
							  "    and w.departmentId = c.departmentId\n" +
							  "    and w.webuser_id = ?\n" +
							  "    and c.consumptionPointId <> ?\n" +
							  "order by c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(customer.getCustomerId()),
							  String.valueOf(webUser.getWebUserId()),
							  String.valueOf(currentConsumptionPoint.getConsumptionPointId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	
	/**
	 * Returns all of the customer's points with the bulk flag, ordered by department number and
	 * point number. It has no schedule, product or user filter.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationNoScheduleNoRestrictions (Customer customer) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c \n" +
							  "  where c.customer_id = ?\n" +
							  "order by c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(customer.getCustomerId()));
			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * The customer's points limited to the web user's departments, with the bulk flag, using the
	 * same ordering as the unrestricted customer allocation list.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationNoScheduleWithRestrictions (Customer customer, WebUser webUser) throws SQLException {
		List<ConsumptionPoint> consPoints = new ArrayList<ConsumptionPoint>();
		GenericRawResults<String[]> rawResults = queryRaw("select c.consumptionPointId,\n" +
							  "\tc.departmentId, \n" +
							  "   c.departmentNumber,\n" +
							  "\tc.departmentName,\n" +
							  "\tc.consPointNumber,\n" +
							  "\tc.consPointName,\n" +
							  "\tc.scanIDcode,\n" +
							  "   c.isBulkDepartmentYN\n" +
							  "   from consumptionpoint c, \n" +
							  "        webuserdepartment w\n" +
							  "  where c.customer_id = ?\n" +
							  "    and w.departmentId = c.departmentId\n" +
							  "    and w.webuser_id = ?\n" +
							  "order by c.departmentNumber ,c.conspointnumber \n",
							  String.valueOf(customer.getCustomerId()),
							  String.valueOf(webUser.getWebUserId()));

			for (String[] row : rawResults.getResults()) {
				ConsumptionPoint cp  	= new ConsumptionPoint();
				cp.setConsumptionPointId(Long.parseLong(row[0]));
				cp.setDepartmentId(Long.parseLong(row[1]));
				cp.setDepartmentNumber(Long.parseLong(row[2]));
				cp.setDepartmentName(row[3]);
				cp.setConsPointNumber(Long.parseLong(row[4]));
				cp.setConsPointName(row[5]);
				cp.setScanIDCode(row[6]);
				cp.setBulkDepartmentYN(Integer.parseInt(row[7]) == 1);
				consPoints.add(cp);
			}
		return consPoints;
	}
	/**
	 * Unlike the raw queries, this uses the query builder, so the returned objects are fully
	 * mapped entities rather than the partial column set above. It filters on the customer_id
	 * foreign key column, with the Customer passed as the value.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomer (Customer customer) {
		try {
			return queryBuilder().where().eq("customer_id", customer).query();
		} catch (SQLException e) {
			// A failed query is logged and does not propagate, so the caller gets an empty list in
			// the same way as when the customer has no points.
			LaLog.e("ConsumptionPointDBManager", e.getMessage(), e);
		}
		return new ArrayList<ConsumptionPoint>();
	}

}
