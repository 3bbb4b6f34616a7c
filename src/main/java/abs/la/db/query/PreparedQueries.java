/*
 * Holds the SQL that the data layer binds and runs over consumption points, their assigned
 * products, count and scan transactions, and replenishment schedules. Each constant is a complete
 * statement whose ? markers the caller fills by position, so values must be bound in the order the
 * markers appear in the text. Several statements also carry ### or $$$ markers. These are not
 * valid SQL and must be replaced in the string before it is prepared. Most point lookups come in
 * pairs: one variant joins webuserdepartment to keep only the departments linked to a web user,
 * and the other leaves that join out.
 */
package abs.la.db.query;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * can be read from any class, and a class that implements the interface can use the names
 * unqualified.
 */
public interface PreparedQueries {
	
	/**
	 * Lists one customer's schedules of replenishmenttype 1 that have a repscheduleday row for the
	 * given day, sorted by description. Bind the customer id first, then the day id. A schedule
	 * with two day rows for the same day appears twice, because nothing removes duplicates.
	 */
	static final String GET_ALLOCATION_SCHEDULES_FOR_DAYS =
			"select r.replenishmentschedule_id " +
					",r.description " +
					" from replenishmentschedule r, repscheduleday rd " +
					" where r.customer_id = ? " +
					"and r.replenishmenttype = 1 " +
					"and rd.replenishmentschedule_id = r.replenishmentschedule_id "+
					"and rd.dayId = ? " +
					"order by r.description" ;

	/**
	 * Returns the points linked through repscheduledist to any schedule in the $$$ list, each with
	 * a correlated count of its conspointproduct rows where the ### expression is not null. Before
	 * preparing, $$$ must become a comma-separated id list and ### a column expression. The
	 * statement has no ? markers. A point linked to two of the listed schedules yields one row per
	 * link, ordered by the schedule's countsequence and then the point number.
	 */
	static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_REPLENISHMENT_SCHEDULE_WITH_WEB_USER_NO_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"\tc.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"\tc.departmentName,\n" +
			"\tc.consPointNumber,\n" +
			"\tc.consPointName,\n" +
			"\tc.scanIDcode,\n"+
			"   (select count(cpp.customerproduct_id) " +
			" from conspointproduct cpp " +
			" where cpp.consumptionpoint_id = c.consumptionPointId and ### is not null) noOfProducts"+
			"   from consumptionpoint c, \n" +
			"        repscheduledist rsd\n" +
			"  where rsd.consPointID = c.consumptionPointId\n" +
			"    and rsd.replenishmentschedule_id in ($$$)\n" +
			"    and noOfProducts > 0 order by rsd.countsequence, c.conspointnumber \n"; 

	/**
	 * Has the same shape as the unrestricted variant but also filters on customer. It joins
	 * webuserdepartment, so a point appears only when the web user is linked to its department.
	 * Bind the customer id, then the web user id; the schedule ids go into $$$ as text. A user
	 * with no webuserdepartment rows gets an empty result.
	 */
	static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_REPLENISHMENT_SCHEDULE_WITH_WEB_USER_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"\tc.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"\tc.departmentName,\n" +
			"\tc.consPointNumber,\n" +
			"\tc.consPointName,\n" +
			"\tc.scanIDcode,\n"+
			"   (select count(cpp.customerproduct_id) " +
			" from conspointproduct cpp " +
			" where cpp.consumptionpoint_id = c.consumptionPointId and ### is not null) noOfProducts"+
			"   from consumptionpoint c, \n" +
			"        webuserdepartment w,\n" +
			"        repscheduledist rsd\n" +
			"  where c.customer_id = ?\n" +
			"    and w.departmentId = c.departmentId\n" +
			"    and w.webuser_id = ?\n" +
			"    and rsd.consPointID = c.consumptionPointId\n" +
			"    and rsd.replenishmentschedule_id in ($$$)\n" +
			"    and noOfProducts > 0 order by rsd.countsequence, c.conspointnumber \n"; 



	/**
	 * Lists every product assigned to one point, with the ### expression returned as parlevel and
	 * the entered and norm stock quantities of a matching transactiontype 3 counttransaction. The
	 * left join keeps products that have no such transaction; their stockedqty and countedqty come
	 * back null. Bind in order the fromconspointid value, schedule id, requested delivery date,
	 * and the point whose products are listed. Example: binding 12, 4, a date and 30 lists the
	 * products of point 30 with counts whose fromconspointid is 12 under schedule 4 on that date.
	 */
	static final String GET_PRODUCTS_FOR_ALLOCATION =
			"select cup.productdescription,\n" +
			"       cup.sizedescription,\n" +
			"       cpp.customerproduct_id,\n" +
			"       cup.productId,\n"+
			"		### parlevel,\n" +
			"       ct.enteredquantity stockedqty,\n" +
			"       ct.normstockqty countedqty\n" +
			"  from conspointproduct cpp\n" +
			"	left join counttransaction ct on \n" +
			"	(ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
			"        and ct.fromconspointid = ?\n" +
			"        and ct.replenishmentschedule_id = ?\n" +
			"        and ct.requesteddeldate = ?\n" +
			"        and ct.transactiontype = 3\n" +
			"        and ct.customerproduct_id = cpp.customerproduct_id),\n" +
			"       customerproduct cup\n" +
			"where cup.customerProductId = cpp.customerproduct_id\n" +
			"   and cpp.consumptionpoint_id = ?\n" +
			"order by cpp.countSequenceNumber";

	/**
	 * Same as the scheduled variant without the replenishmentschedule_id condition, so it has
	 * three markers: fromconspointid, requested delivery date, then the point. Transactions from
	 * any schedule match. A product with two qualifying transactions on that date therefore yields
	 * two rows.
	 */
	static final String GET_PRODUCTS_FOR_ALLOCATION_NO_SCHEDULE =
			"select cup.productdescription,\n" +
			"       cup.sizedescription,\n" +
			"       cpp.customerproduct_id,\n" +
			"       cup.productId,\n"+
			"		### parlevel,\n" +
			"       ct.enteredquantity stockedqty,\n" +
			"       ct.normstockqty countedqty\n" +
			"  from conspointproduct cpp\n" +
			"	left join counttransaction ct on \n" +
			"	(ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
			"        and ct.fromconspointid = ?\n" +
			"        and ct.requesteddeldate = ?\n" +
			"        and ct.transactiontype = 3\n" +
			"        and ct.customerproduct_id = cpp.customerproduct_id),\n" +
			"       customerproduct cup\n" +
			"where cup.customerProductId = cpp.customerproduct_id\n" +
			"   and cpp.consumptionpoint_id = ?\n" +
			"order by cpp.countSequenceNumber";


	/**
	 * Lists each transactiontype 4 counttransaction of one customer with its product descriptions
	 * and scannedQuantity. It returns one row per transaction, not a sum per product, sorted by
	 * product description and then size sequence. The only marker is the customer id.
	 */
	static final String GET_PROD_RECEIVED_FROM_LAUNDRY =
			"select cup.customerProductId,cup.productdescription,\n" +
					"cup.sizedescription,\n" +
					"cup.finmethoddescription,\n" +
					"ct.scannedQuantity\n" +
					" from counttransaction ct, customerproduct cup\n" +
					"where cup.customerProductId = ct.customerproduct_id\n" +
					"  and ct.customer_ID = ?\n" +
					"  and ct.transactiontype = 4\n" +
					"order by cup.productdescription , cup.sizeSequenceNr;";

	/**
	 * Matches the type 4 statement except that it selects transactiontype 5. It also binds only
	 * the customer id and returns one row per transaction.
	 */
	static final String GET_PROD_SENT_TO_LAUNDRY =
			"select cup.customerProductId,cup.productdescription,\n" +
					"cup.sizedescription,\n" +
					"cup.finmethoddescription,\n" +
					"ct.scannedQuantity\n" +
					" from counttransaction ct, customerproduct cup\n" +
					"where cup.customerProductId = ct.customerproduct_id\n" +
					"  and ct.customer_ID = ?\n" +
					"  and ct.transactiontype = 5\n" +
					"order by cup.productdescription , cup.sizeSequenceNr;";

	/**
	 * Lists each product assigned to one point with returnedqty, the sum of enteredquantity over
	 * its transactiontype 7 rows for the given fromconspointid and requested delivery date. Bind
	 * fromconspointid, then the date, then the point. With no matching rows the scalar subquery's
	 * sum is null, not zero. Example: two type 7 rows of 3 and 2 for one product give returnedqty
	 * 5.
	 */
	static final String GET_PRODUCTS_FOR_RETURNED =
			"select cup.productdescription,\n" +
			"       cup.sizedescription,\n" +
			"       cpp.customerproduct_id,\n" +
			"       cup.productid,\n" +
			"       (select sum(ct.enteredquantity)\n" +
			"          from counttransaction ct\n" +
			"         where ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
			"           and ct.fromconspointid = ?\n" +
			"           and ct.requesteddeldate = ?\n" +
			"           and ct.transactiontype = 7\n" +
			"           and ct.customerproduct_id = cpp.customerproduct_id) returnedqty       \n" +
			"  from conspointproduct cpp,\n" +
			"       customerproduct cup\n" +
			" where cup.customerproductid = cpp.customerproduct_id\n" +
			"   and cpp.consumptionpoint_id = ?\n" +
			"order by cpp.countsequencenumber";
	
	/**
	 * Same statement as the type 7 one but with transactiontype 6. The quantity keeps the alias
	 * returnedqty, so code reading the column by name uses that label here too. Bind
	 * fromconspointid, then the date, then the point.
	 */
	static final String GET_PRODUCTS_FOR_ADD_EXTRA =
			"select cup.productdescription,\n" +
			"       cup.sizedescription,\n" +
			"       cpp.customerproduct_id,\n" +
			"       cup.productid,\n" +
			"       (select sum(ct.enteredquantity)\n" +
			"          from counttransaction ct\n" +
			"         where ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
			"           and ct.fromconspointid = ?\n" +
			"           and ct.requesteddeldate = ?\n" +
			"           and ct.transactiontype = 6\n" +
			"           and ct.customerproduct_id = cpp.customerproduct_id) returnedqty       \n" +
			"  from conspointproduct cpp,\n" +
			"       customerproduct cup\n" +
			" where cup.customerproductid = cpp.customerproduct_id\n" +
			"   and cpp.consumptionpoint_id = ?\n" +
			"order by cpp.countsequencenumber";
	
	/**
	 * Merges summed transactiontype 1 quantities with the point's assigned products. The
	 * transaction branch gives sequence -1 and existstransaction 1. The assigned branch gives
	 * quantity 0, the real sequence and existsinconsprod 1. Grouping then sums the quantities and
	 * keeps the max of the flags and the sequence. Example: quantities totalling 4 plus sequence 7
	 * give qty 4, sequence 7 and both flags 1; a product that was only counted gets sequence -1
	 * and sorts after the assigned ones. A null in either added quantity drops that row from the
	 * sum. Both markers take the same point id. Products must have onSiteInventory 'Y' or a
	 * transaction.
	 */
	static final String GET_PRODUCTS_FOR_SCAN_AND_COUNT=
			"select cup.productdescription,\n" +
			"\tcup.sizedescription,\n" +
			"\tcup.finmethoddescription,\n" +
			"\ty.qty,\n" +
			"\ty.countsequencenr,\n" +
			"\ty.existsinconsprod,\n" +
			"\tcup.IsUniquelyCodedYN,\n" +
			"\tcup.customerProductId, \n" +
			"\tcup.productId, \n" +
			"\ty.existstransaction, \n" +
			"\ty.existsinconsprod \n" +
			"  from\n" +
			"	(select x.customerproduct_id,\n" +
			"		sum(x.qty)  qty,\n" +
			"		max(x.countsequencenr)  countsequencenr,\n" +
			"		max(existsinconsprod)  existsinconsprod,\n" +
			"		max(existstransaction)  existstransaction\n" +
			"	   from\n" +
			"		(\n" +
			"		select ct.customerproduct_id,\n" +
			"			sum(ct.enteredquantity+scannedquantity)  qty,\n" +
			"			-1 countsequencenr,\n" +
			"			0 existsinconsprod,\n" +
			"			1 existstransaction\n" +
			"		  from 	counttransaction ct\n" +
			"	 	 where ct.consumptionpoint_id= ?\n" +
			"		   and transactiontype=1\n" +
			"		 group by ct.customerproduct_id\n" +
			"\n" +
			"		union all\n" +
			"\n" +
			"		select cpp.customerproduct_id,\n" +
			"			0,\n" +
			"			countSequenceNumber,\n" +
			"			1 existsinconsprod,\n" +
			"			0 existstransaction\n" +
			"		  from conspointproduct cpp\n" +
			"		 where cpp.consumptionpoint_id = ?\n" +
			"		) x\n" +
			"	group by x.customerproduct_id\n" +
			"	) y,\n" +
			"        customerproduct cup\n" +
			"where cup.customerProductId = y.customerproduct_id\n" +
			"  and (cup.onSiteInventory='Y' or existstransaction>0)   \n" +
			"order by y.existsinconsprod desc,y.countsequencenr\n";
	
	
	
	/**
	 * Extends the scan-and-count merge with ordering and stock settings, and has no
	 * onSiteInventory filter. Bind the point id, three transactiontype values, the requested
	 * delivery date, then the point id again. The ### and $$$ markers become the norm stock and
	 * standard delivery expressions. UNION ALL takes its column names from the first branch, so
	 * standardDelivQty covers both branches. Transaction rows give extralessYN 'N' when
	 * overruleStandardDelQty is 'Y' and 'Y' otherwise, and assigned rows give 'N'. Because max
	 * prefers 'Y', one such transaction without the overrule makes the product 'Y'. Assigned rows
	 * count only when their normstockqty is not null.
	 */
	static final String GET_PRODUCTS_FOR_STOCK_COUNT=
			"select cup.productdescription,\n" +
			"  \tcup.productcode,\n" +
			"\tcup.sizedescription,\n" +
			"   cup.sizecode,\n" +
			"   cup.finmethoddescription,\n" +
			"   cup.finMethodCode,\n" +
			"\ty.qty,\n" +
			"\ty.countsequencenr,\n" +
			"\ty.orderingmethod,\n" +
			"\ty.normstockqty,\n" +
			"\ty.standardDelivQty,\n" +
			"\ty.extralessYN,\n" +
			"\ty.existsinconsprod,\n" +
			"\tcup.IsUniquelyCodedYN,\n" +
			"   cup.onSiteInventory,\n" +
			"\tcup.customerProductId, \n" +
			"\tcup.productId, \n" +
			"\ty.existstransaction, \n" +
			"\ty.existsinconsprod, \n" +
			"\tcup.occupancyRelated \n" +
			"  from\n" +
			"\t(select x.customerproduct_id,\n" +
			"		sum(x.qty)  qty,\n" +
			"		max(x.countsequencenr)  countsequencenr,\n" +
			"		max(x.orderingmethod)  orderingmethod,\n" +
			"		max(x.normstockqty)  normstockqty,\n" +
			"		max(x.standardDelivQty)  standardDelivQty,\n" +
			"		max(x.extralessYN)  extralessYN,\n" +
			"		max(x.countsequencenr)  countsequencenr,\n" +
			"		max(existsinconsprod)  existsinconsprod,\n" +
			"		max(existstransaction)  existstransaction\n" +
			"	   from\n" +
			"		(\n" +
			"		select ct.customerproduct_id,\n" +
			"			sum(ct.enteredquantity+scannedquantity)  qty,\n" +
			"			-1 countsequencenr,\n" +
			"			 1 orderingmethod,\n" +
			"			 0 normstockqty,\n" +
			"			 0 standardDelivQty,\n" +
			"			 case when ct.overruleStandardDelQty='Y'\n" +
			"			 then 'N'\n" +
			"			 else 'Y'\n" +
			"			 end extralessYN,\n" +
			"			0 existsinconsprod,\n" +
			"			1 existstransaction\n" +
			"		  from 	counttransaction ct\n" +
			"	 	 where ct.consumptionpoint_id= ?\n" +
			"		   and (transactiontype = ?\n" +
			"			or transactiontype = ?\n" +
			"			or transactiontype = ?)\n" +
			"		   and ct.requestedDelDate = ?\n" +
			"		 group by ct.customerproduct_id\n" +
			"\n" +
			"		union all\n" +
			"\n" +
			"		select cpp.customerproduct_id,\n" +
			"			0,\n" +
			"			countSequenceNumber,\n" +
			"			orderingmethod,\n" +
			"			### normstockqty,\n" +
			"			$$$ delStdQty,\n" +
			"			'N' extralessYN,\n" +
			"			1 existsinconsprod,\n" +
			"			0 existstransaction\n" +
			"		  from conspointproduct cpp\n" +
			"		 where cpp.consumptionpoint_id = ?\n" +
			"  			and normstockqty is not null\n" +
			" 		) x\n" +
			"	group by x.customerproduct_id\n" +
			"	) y,\n" +
			"        customerproduct cup\n" +
			"where cup.customerProductId = y.customerproduct_id\n" +
			" order by y.existsinconsprod desc,y.countsequencenr\n";

	/**
	 * Adds transTimestamp, the max of transactionTimestamp, to the stock count merge; assigned
	 * rows contribute -1. The transaction branch uses sequence 999999999999 instead of -1, and max
	 * keeps that value for any product with a matching transaction. Example: an assigned product
	 * with sequence 5 that also has a transaction gets 999999999999. It then sorts after the
	 * assigned products that have no transaction, and ascending transTimestamp breaks the ties.
	 * Bind the point, three types, the date, then the point again.
	 */
	static final String GET_SCANNED_PRODUCTS_STOCK_COUNT=
			"select cup.productdescription,\n" +
			"  \tcup.productcode,\n" +
			"\tcup.sizedescription,\n" +
			"   cup.sizecode,\n" +
			"   cup.finmethoddescription,\n" +
			"   cup.finMethodCode,\n" +
			"\ty.qty,\n" +
			"\ty.countsequencenr,\n" +
			"\ty.orderingmethod,\n" +
			"\ty.normstockqty,\n" +
			"\ty.standardDelivQty,\n" +
			"\ty.extralessYN,\n" +
			"\ty.existsinconsprod,\n" +
			"\tcup.IsUniquelyCodedYN,\n" +
			"   cup.onSiteInventory,\n" +
			"\tcup.customerProductId, \n" +
			"\tcup.productId, \n" +
			"\ty.existstransaction, \n" +
			"\ty.existsinconsprod, \n" +
			"\ty.transTimestamp, \n" +
			"\tcup.occupancyRelated \n" +
			"  from\n" +
			"	(select x.customerproduct_id,\n" +
			"		sum(x.qty)  qty,\n" +
			"		max(x.countsequencenr)  countsequencenr,\n" +
			"		max(x.orderingmethod)  orderingmethod,\n" +
			"		max(x.normstockqty)  normstockqty,\n" +
			"		max(x.standardDelivQty)  standardDelivQty,\n" +
			"		max(x.extralessYN)  extralessYN,\n" +
			"		max(x.countsequencenr)  countsequencenr,\n" +
			"		max(existsinconsprod)  existsinconsprod,\n" +
			"		max(existstransaction)  existstransaction,\n" +
			"		max(x.transactionTimestamp) transTimestamp\n" +
			"	   from\n" +
			"		(\n" +
			"		select ct.customerproduct_id,\n" +
			"			sum(ct.enteredquantity+scannedquantity)  qty,\n" +
			"			999999999999 countsequencenr,\n" +
			"			 1 orderingmethod,\n" +
			"			 0 normstockqty,\n" +
			"			 0 standardDelivQty,\n" +
			"			 case when ct.overruleStandardDelQty='Y'\n" +
			"			 then 'N'\n" +
			"			 else 'Y'\n" +
			"			 end extralessYN,\n" +
			"			0 existsinconsprod,\n" +
			"			1 existstransaction,\n" +
			"			ct.transactionTimestamp\n" +
			"		  from 	counttransaction ct\n" +
			"	 	 where ct.consumptionpoint_id= ?\n" +
			"		   and (transactiontype = ?\n" +
			"			or transactiontype = ?\n" +
			"			or transactiontype = ?)\n" +
			"		   and ct.requestedDelDate = ?\n" +
			"		 group by ct.customerproduct_id\n" +
			"\n" +
			"		union all\n" +
			"\n" +
			"		select cpp.customerproduct_id,\n" +
			"			0,\n" +
			"			countSequenceNumber,\n" +
			"			orderingmethod,\n" +
			"			### normstockqty,\n" +
			"			$$$ delStdQty,\n" +
			"			'N' extralessYN,\n" +
			"			1 existsinconsprod,\n" +
			"			0 existstransaction,\n" +
			"			-1 transactionTimestamp\n" +
			"		  from conspointproduct cpp\n" +
			"		 where cpp.consumptionpoint_id = ?\n" +
			"  			and normstockqty is not null\n" +
			" 		) x\n" +
			"	group by x.customerproduct_id\n" +
			"	) y,\n" +
			"        customerproduct cup\n" +
			"where cup.customerProductId = y.customerproduct_id\n" +
			" order by y.existsinconsprod desc,y.countsequencenr asc, y.transTimestamp asc\n";



	/**
	 * Lists the points distributed under one schedule with their bulk flag, ordered by
	 * countsequence, department number and point number. The single marker is the schedule id. No
	 * customer or web-user condition applies.
	 */
	static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_ALLOCATION_SCHEDULE_WITH_WEB_USER_NO_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode,\n" +
			"   c.isBulkDepartmentYN\n" +
			"   from consumptionpoint c, \n" +
			"        repscheduledist rsd\n" +
			"  where rsd.consPointID = c.consumptionPointId\n" +
			"    and rsd.replenishmentschedule_id = ?\norder by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

    /**
     * Adds the customer and web-user department filters to the single-schedule point list. Bind
     * the customer id, then the web user id, then the schedule id.
     */
    static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_ALLOCATION_SCHEDULE_WITH_WEB_USER_RESTRICTIONS =
          "select c.consumptionPointId,\n" +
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
          "    and rsd.replenishmentschedule_id = ?\norder by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

    /**
     * Lists every point of one customer with no schedule join, ordered by department number and
     * then point number. Bind only the customer id.
     */
    static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_ALLOCATION_NO_SCHEDULE_WITH_WEB_USER_NO_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode,\n" +
			"   c.isBulkDepartmentYN\n" +
			"   from consumptionpoint c \n" +
			"  where c.customer_id = ?\n" +
			"order by c.departmentNumber ,c.conspointnumber \n";

    /**
     * Lists a customer's points limited to the web user's departments. Bind the customer id, then
     * the web user id. The result is empty when the user has no department links.
     */
    static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_ALLOCATION_NO_SCHEDULE_WITH_WEB_USER_RESTRICTIONS =
          "select c.consumptionPointId,\n" +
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
          "order by c.departmentNumber ,c.conspointnumber \n";

	/**
	 * Lists a customer's points that have at least one assigned product with onSiteInventory 'Y',
	 * sorted by department name and point number. The exists test yields one row per point however
	 * many products qualify. Bind only the customer id.
	 */
	static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_WITH_WEB_USER_NO_RESTRICTIONS=
			"select c.consumptionPointId,\n" +
			"  c.departmentId, \n" +
			"  c.departmentNumber,\n" +
			"  c.departmentName,\n" +
			"  c.consPointNumber,\n" +
			"  c.consPointName,\n" +
			"  c.scanIDcode\n" +
			"   from consumptionpoint c \n" +
			"  where c.customer_id = ?\n" +
			"    and exists (select cp.consumptionpoint_id\n" +
			"                 from conspointproduct cp,\n"+
			"      \t\t\t\t customerproduct cup\n" +
			"     where cp.consumptionpoint_id = c.consumptionPointId\n" +
			"       and cup.customerProductId = cp.customerproduct_id\n" +
			"       and cup.onSiteInventory='Y') ORDER BY c.departmentName, c.consPointNumber";

	/**
	 * Same as the unrestricted on-site query plus the web-user department join. Bind the customer
	 * id, then the web user id.
	 */
	static final String GET_CONSUMPTIONPOINTS_FOR_CUSTOMER_WITH_WEB_USER_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			" c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode\n" +
			"   from consumptionpoint c, \n" +
			"        webuserdepartment w \n" +
			"  where c.customer_id = ?\n" +
			"    and w.departmentId = c.departmentId\n" +
			"    and w.webuser_id = ?\n" +
			"    and exists (select 1\n" +
			"                 from conspointproduct cp,\n"+
			"\t\t\t\t\t\t customerproduct cup\n" +
			"\t\t \t\t   where cp.consumptionpoint_id = c.consumptionPointId\n" +
			"\t\t   \t\t\tand cup.customerProductId = cp.customerproduct_id\n" +
			"\t\t   \t\t\tand cup.onSiteInventory='Y')  ORDER BY "+
			"c.departmentName, c.consPointNumber \n"; 
	
	/**
	 * Same as the single-schedule point list but excludes one point through <>, so the result
	 * holds every other point of the schedule. Bind the schedule id, then the id of the point to
	 * leave out.
	 */
	static final String GET_CONSUMPTIONPOINTS_DESTINATION_FOR_CUSTOMER_ALLOCATION_SCHEDULE_WITH_WEB_USER_NO_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode,\n" +
			"   c.isBulkDepartmentYN\n" +
			"   from consumptionpoint c, \n" +
			"        repscheduledist rsd\n" +
			"  where rsd.consPointID = c.consumptionPointId\n" +
			"    and rsd.replenishmentschedule_id = ?\n" +
			"    and c.consumptionPointId <> ?\n" +
			"order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

	/**
	 * Restricted form of the schedule destination list. Bind the customer id, web user id,
	 * schedule id and the excluded point id, in that order.
	 */
	static final String GET_CONSUMPTIONPOINTS_DESTINATION_FOR_CUSTOMER_ALLOCATION_SCHEDULE_WITH_WEB_USER_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode,\n" +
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
			"order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

	/**
	 * Lists all of a customer's points except one. Bind the customer id, then the excluded point
	 * id.
	 */
	static final String GET_CONSUMPTIONPOINTS_DESTINATION_FOR_CUSTOMER_ALLOCATION_NO_SCHEDULE_WITH_WEB_USER_NO_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode,\n" +
			"   c.isBulkDepartmentYN\n" +
			"   from consumptionpoint c \n" +
			"  where c.customer_id = ?\n" +
			"    and c.consumptionPointId <> ?\n" +
			"order by c.departmentNumber ,c.conspointnumber \n";

	/**
	 * Lists a customer's points in the web user's departments, except one. Bind the customer id,
	 * web user id, then the excluded point id.
	 */
	static final String GET_CONSUMPTIONPOINTS_DESTINATION_FOR_CUSTOMER_ALLOCATION_NO_SCHEDULE_WITH_WEB_USER_RESTRICTIONS =
			"select c.consumptionPointId,\n" +
			"	c.departmentId, \n" +
			"   c.departmentNumber,\n" +
			"	c.departmentName,\n" +
			"	c.consPointNumber,\n" +
			"	c.consPointName,\n" +
			"	c.scanIDcode,\n" +
			"   c.isBulkDepartmentYN\n" +
			"   from consumptionpoint c, \n" +
			"        webuserdepartment w\n" +
			"  where c.customer_id = ?\n" +
			"    and w.departmentId = c.departmentId\n" +
			"    and w.webuser_id = ?\n" +
			"    and c.consumptionPointId <> ?\n" +
			"order by c.departmentNumber ,c.conspointnumber \n";

	/**
	 * For one point, each transactiontype 1 scantransaction adds 1 to underqty when its days value
	 * is below the first threshold, and 1 to overqty when it is at or above the second. Assigned
	 * products add zeros and carry their count sequence. Example: threshold 30 and scans at 10, 25
	 * and 40 days give underqty 2 and overqty 1. The having clause drops assigned products with no
	 * scans. Scanned products that are not assigned get sequence -1 and existsinconsprod 0, so
	 * they sort last. Bind both thresholds, then the point id twice.
	 */
	static final String GET_STOCK_ROTATION_PRODUCTS =
			"select cup.productdescription,\n" +
					" \t\tcup.sizedescription,\n" +
					" \t\tcup.finmethoddescription,\n" +
					" \t\ty.underqty,\n" +
					" \t\ty.overqty,\n" +
					"		\ty.countsequencenr,\n" +
					" \t\ty.existsinconsprod,\n" +
					" \t\tcup.customerProductId,\n" +
					" \t\tcup.productId\n" +
					" from(\n" +
					"     select x.customerproductid,\n" +
					"           sum(x.underqty) underqty,\n" +
					"           sum(x.overqty) overqty,\n" +
					"           max(x.countsequencenumber) countsequencenr,\n" +
					"           max(existsinconsprod) existsinconsprod          \n" +
					"      from(\n" +
					"           select s.customerproductid,\n" +
					"                  case when s.days < ? then 1 else 0 end underqty,\n" +
					"                  case when s.days >= ? then 1 else 0 end overqty,\n" +
					"                  -1 countsequencenumber,\n" +
					"                   0 existsinconsprod\n" +
					"            from scantransaction s\n" +
					"            where s.consumptionpoint_id= ?\n" +
					"            and s.transactiontype=1\n" +
					"\n" +
					"            union all\n" +
					"\n" +
					"            select cpp.customerproduct_id,\n" +
					"                    0,\n" +
					"                    0,\n" +
					"                    countsequencenumber,\n" +
					"                    1 existsinconsprod\n" +
					"            from conspointproduct cpp\n" +
					"            where cpp.consumptionpoint_id= ? ) x\n" +
					"      group by x.customerproductid\n" +
					" \t having sum(x.underqty) + sum(x.overqty) > 0) y,\n" +
					" customerproduct cup\n" +
					" where cup.customerproductid = y.customerproductid\n" +
					" order by y.existsinconsprod desc, y.countsequencenr asc\n ";
	
	/**
	 * Like the type 1 schedule lookup but filters replenishmenttype 0, and also returns the
	 * orderdeadline and deliveryDayId of the matching day row. Bind the customer id, then the day
	 * id.
	 */
	static final String GET_REPLENISHMENT_SCHEDULES_FOR_DAYS =
			"select r.replenishmentschedule_id " +
					",r.description, rd.orderdeadline, rd.deliveryDayId " +
					" from replenishmentschedule r, repscheduleday rd " +
					" where r.customer_id = ? " +
					"and r.replenishmenttype = 0 " +
					"and rd.replenishmentschedule_id = r.replenishmentschedule_id "+
					"and rd.dayId = ? " +
					"order by r.description" ;

	/**
	 * Finds order deadlines by walking from a product assigned to a point, through the schedules
	 * distributed to that point, to their day rows for the given day. Bind the point id, customer
	 * product id, day id and replenishment type. It returns one row per matching schedule and day
	 * row, so a point on two schedules of that type yields two deadlines. When nothing matches it
	 * returns no rows.
	 */
	static final String GET_ORDER_DEADLINE_FOR_COUNT_TRANSACTION =
			"select RD.ORDERDEADLINE\n" +
			"  from REPSCHEDULEDAY        RD,\n" +
			"       REPLENISHMENTSCHEDULE RS,\n" +
			"       REPSCHEDULEDIST       RSD,\n" +
			"       CONSPOINTPRODUCT      CPP\n" +
			" where RD.REPLENISHMENTSCHEDULE_ID = RS.REPLENISHMENTSCHEDULE_ID\n" +
			"   and RSD.REPLENISHMENTSCHEDULE_ID = RS.REPLENISHMENTSCHEDULE_ID\n" +
			"   and RSD.CONSPOINTID = CPP.CONSUMPTIONPOINT_ID\n" +
			"   and CPP.CONSUMPTIONPOINT_ID = ?\n" +
			"   and CPP.CUSTOMERPRODUCT_ID = ?\n" +
			"   and RD.DAYID = ?\n" +
			"	and RS.REPLENISHMENTTYPE = ?\n";

	/**
	 * Lists ProductSeqChangeTransaction rows filtered by export status and customer, joined to
	 * every product assigned to the transaction's point. One transaction on a point with 12
	 * products therefore yields 12 rows, each carrying product, size and finishing-method ids with
	 * the transaction timestamp. Rows are ordered by point and then product count sequence. Bind
	 * the export status, then the customer id.
	 */
	static final String GET_PROD_SEQ_CHANGES =
			"select psct.consumptionPointId, \n" +
			"	cp.productId,\n" +
			"	cp.sizeId,\n" +
			"	cp.finishingMethodId,\n" +
			"	psct.transactionTimestamp\n" +
			"  from ProductSeqChangeTransaction psct,\n" +
			"	conspointproduct cpp,\n" +
			"	customerproduct cp\n" +
			"  where cpp.consumptionpoint_id = psct.consumptionPointId \n" +
			"    and cp.customerProductId = cpp.customerproduct_id \n" +
			"    and psct.exportStatus = ? \n" +
			"    and psct.customer_id = ? \n" +
			" order by psct.consumptionPointId, cpp.countSequenceNumber\n";

}
