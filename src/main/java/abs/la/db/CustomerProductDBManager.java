/*
 * Reads customer products from the local database through hand-written SQL and turns each result
 * row into a CustomerProduct or StockRotationProduct for the counting, allocation, extra, return,
 * laundry and stock-rotation screens. Most methods share one pattern: build a query string,
 * sometimes splice a day-specific column name into a ### or $$$ marker, bind the ids and dates as
 * strings through the inherited queryRaw, then map each String[] row to a new object by fixed
 * column index. Because the mapping is by position, the select list and the row indexes must
 * change together. getProductsForCustomer, getStockRotationProducts and
 * getCustomerProductForConsumptionPoint log failures and return a fallback; the others pass
 * SQLException to the caller.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.StockRotationProduct;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerProductDBManager extends LaBaseDaoImpl<CustomerProduct, Long> {

    /**
     * Log tag used by the methods that catch exceptions and report them through LaLog instead of
     * throwing.
     */
    private final static String TAG = CustomerProductDBManager.class.getName();

    /**
     * Passes the entity class straight to LaBaseDaoImpl; no connection source is given here, so
     * the base class decides where the connection comes from.
     */
    public CustomerProductDBManager(Class<CustomerProduct> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Same as the other constructor but with an explicit ORMLite connection source, which the base
     * class uses for every query below.
     */
    public CustomerProductDBManager(ConnectionSource connectionSource, Class<CustomerProduct> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Lists products for one consumption point by merging its count transactions of type 1 with
     * its configured product list. The inner union gives each transaction group a quantity,
     * sequence -1 and existstransaction 1, and each conspointproduct row quantity 0, its own
     * sequence and existsinconsprod 1. Grouping by product then sums quantities and takes the max
     * flags. For example, a product with transactions entering 3 and scanning 2 and no
     * conspointproduct row ends with qty 5, sequence -1, counted true and added true. Products
     * configured for the point come first, then by count sequence.
     */
    public List<CustomerProduct> getProductsForDepartment(ConsumptionPoint consumptionPoint) throws SQLException {
        List<CustomerProduct> products = new ArrayList<CustomerProduct>();
        // Both ? markers receive the same consumption point id, once for the transaction branch
        // and once for the product-list branch; the id is turned into a string by appending an
        // empty string.
        GenericRawResults<String[]> rawResults = queryRaw("select cup.productdescription,\n" +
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
                "\t(select x.customerproduct_id,\n" +
                "\t\tsum(x.qty)  qty,\n" +
                "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                "\t\tmax(existsinconsprod)  existsinconsprod,\n" +
                "\t\tmax(existstransaction)  existstransaction\n" +
                "\t   from\n" +
                "\t\t(\n" +
                "\t\tselect ct.customerproduct_id,\n" +
                "\t\t\tsum(ct.enteredquantity+scannedquantity)  qty,\n" +
                "\t\t\t-1 countsequencenr,\n" +
                "\t\t\t0 existsinconsprod,\n" +
                "\t\t\t1 existstransaction\n" +
                "\t\t  from \tcounttransaction ct\n" +
                "\t \t where ct.consumptionpoint_id= ?\n" +
                "\t\t   and transactiontype=1\n" +
                "\t\t group by ct.customerproduct_id\n" +
                "\n" +
                "\t\tunion all\n" +
                "\n" +
                "\t\tselect cpp.customerproduct_id,\n" +
                "\t\t\t0,\n" +
                "\t\t\tcountSequenceNumber,\n" +
                "\t\t\t1 existsinconsprod,\n" +
                "\t\t\t0 existstransaction\n" +
                "\t\t  from conspointproduct cpp\n" +
                "\t\t where cpp.consumptionpoint_id = ?\n" +
                "\t\t) x\n" +
                "\tgroup by x.customerproduct_id\n" +
                "\t) y,\n" +
                "        customerproduct cup\n" +
                "where cup.customerProductId = y.customerproduct_id\n" +
                "  and (cup.onSiteInventory='Y' or existstransaction>0)   \n" +
                "order by y.existsinconsprod desc,y.countsequencenr\n",consumptionPoint.getConsumptionPointId()+"",consumptionPoint.getConsumptionPointId()+"");
        // Column 5 and column 10 both select y.existsinconsprod; only column 10 is read, so the
        // mapping skips index 5.
        CustomerProduct cp;
        for (String[] row : rawResults.getResults()) {
            cp = new CustomerProduct();
            cp.setProductDescription(row[0]);
            cp.setSizeDescription(row[1]);
            cp.setFinMethodDescription(row[2]);
            // qty is never null here, because each grouped product has at least one union row and
            // the conspointproduct rows give 0.
            cp.setQuantity(Long.parseLong(row[3]));
            // The sequence is the max of -1 from transactions and countSequenceNumber from the
            // product list, so a configured product keeps its own position and a transaction-only
            // product gets -1.
            cp.setSizeSequenceNr(Long.parseLong(row[4]));
            cp.setUniquelyCodedYN(row[6]);
            cp.setCustomerProductId(Long.parseLong(row[7]));
            cp.setProductId(Long.parseLong(row[8]));
            // existstransaction is 1 only when at least one type 1 transaction row exists for this
            // product at this point.
            cp.setCounted(Long.parseLong(row[9]) == 1);
            // A product counts as added when it was counted but is not in the point's configured
            // product list.
            cp.setAdded((Long.parseLong(row[10]) == 0) && cp.isCounted());
            products.add(cp);
        }
        return products;
    }

    /**
     * Builds the stock-count list for a point on one requested delivery date, combining count
     * transactions of types 2, 9 and 10 with the configured products and their norm stock and
     * standard delivery quantities for a weekday. The day columns are spliced in by name after the
     * query text is chosen. When showTimestamp is true a longer query adds the latest transaction
     * timestamp as column 19, which moves occupancyRelated from index 19 to 20. Configured
     * products whose norm stock column is null are left out of the product-list branch.
     */
    public List<CustomerProduct> getProductsForStockCount(ConsumptionPoint consumptionPoint, int dayOfWeek, long countDate,boolean showTimestamp) throws SQLException {
        // ### and $$$ are replaced below by the day-specific norm stock and delivery columns
        String query = "select cup.productdescription,\n" +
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
                "\t\tsum(x.qty)  qty,\n" +
                "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                "\t\tmax(x.orderingmethod)  orderingmethod,\n" +
                "\t\tmax(x.normstockqty)  normstockqty,\n" +
                "\t\tmax(x.standardDelivQty)  standardDelivQty,\n" +
                "\t\tmax(x.extralessYN)  extralessYN,\n" +
                "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                "\t\tmax(existsinconsprod)  existsinconsprod,\n" +
                "\t\tmax(existstransaction)  existstransaction\n" +
                "\t   from\n" +
                "\t\t(\n" +
                "\t\tselect ct.customerproduct_id,\n" +
                "\t\t\tsum(ct.enteredquantity+scannedquantity)  qty,\n" +
                "\t\t\t-1 countsequencenr,\n" +
                "\t\t\t 1 orderingmethod,\n" +
                "\t\t\t 0 normstockqty,\n" +
                "\t\t\t 0 standardDelivQty,\n" +
                "\t\t\t case when ct.overruleStandardDelQty='Y'\n" +
                "\t\t\t then 'N'\n" +
                "\t\t\t else 'Y'\n" +
                "\t\t\t end extralessYN,\n" +
                "\t\t\t0 existsinconsprod,\n" +
                "\t\t\t1 existstransaction\n" +
                "\t\t  from \tcounttransaction ct\n" +
                "\t \t where ct.consumptionpoint_id= ?\n" +
                "\t\t   and (transactiontype = ?\n" +
                "\t\t\tor transactiontype = ?\n" +
                "\t\t\tor transactiontype = ?)\n" +
                "\t\t   and ct.requestedDelDate = ?\n" +
                "\t\t group by ct.customerproduct_id\n" +
                "\n" +
                "\t\tunion all\n" +
                "\n" +
                "\t\tselect cpp.customerproduct_id,\n" +
                "\t\t\t0,\n" +
                "\t\t\tcountSequenceNumber,\n" +
                "\t\t\torderingmethod,\n" +
                "\t\t\t### normstockqty,\n" +
                "\t\t\t$$$ delStdQty,\n" +
                "\t\t\t'N' extralessYN,\n" +
                "\t\t\t1 existsinconsprod,\n" +
                "\t\t\t0 existstransaction\n" +
                "\t\t  from conspointproduct cpp\n" +
                "\t\t where cpp.consumptionpoint_id = ?\n" +
                "  \t\t\tand normstockqty is not null\n" +
                " \t\t) x\n" +
                "\tgroup by x.customerproduct_id\n" +
                "\t) y,\n" +
                "        customerproduct cup\n" +
                "where cup.customerProductId = y.customerproduct_id\n" +
                " order by y.existsinconsprod desc,y.countsequencenr\n";
        // The timestamp variant differs in three ways: each product's latest transactionTimestamp
        // is carried through (conspointproduct rows give -1, so max yields the real timestamp when
        // any transaction exists), transaction rows use 999999999999 instead of -1 as the
        // sequence, and sorting adds the timestamp. With max over the group, a product that has
        // any matching transaction gets 999999999999 as its sequence and sorts after the uncounted
        // products in its group, earlier counts first.
        if(showTimestamp){
            query = "select cup.productdescription,\n" +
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
                    "\t(select x.customerproduct_id,\n" +
                    "\t\tsum(x.qty)  qty,\n" +
                    "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                    "\t\tmax(x.orderingmethod)  orderingmethod,\n" +
                    "\t\tmax(x.normstockqty)  normstockqty,\n" +
                    "\t\tmax(x.standardDelivQty)  standardDelivQty,\n" +
                    "\t\tmax(x.extralessYN)  extralessYN,\n" +
                    "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                    "\t\tmax(existsinconsprod)  existsinconsprod,\n" +
                    "\t\tmax(existstransaction)  existstransaction,\n" +
                    "\t\tmax(x.transactionTimestamp) transTimestamp\n" +
                    "\t   from\n" +
                    "\t\t(\n" +
                    "\t\tselect ct.customerproduct_id,\n" +
                    "\t\t\tsum(ct.enteredquantity+scannedquantity)  qty,\n" +
                    "\t\t\t999999999999 countsequencenr,\n" +
                    "\t\t\t 1 orderingmethod,\n" +
                    "\t\t\t 0 normstockqty,\n" +
                    "\t\t\t 0 standardDelivQty,\n" +
                    "\t\t\t case when ct.overruleStandardDelQty='Y'\n" +
                    "\t\t\t then 'N'\n" +
                    "\t\t\t else 'Y'\n" +
                    "\t\t\t end extralessYN,\n" +
                    "\t\t\t0 existsinconsprod,\n" +
                    "\t\t\t1 existstransaction,\n" +
                    "\t\t\tmax(ct.transactionTimestamp) transactionTimestamp\n" +
                    "\t\t  from \tcounttransaction ct\n" +
                    "\t \t where ct.consumptionpoint_id= ?\n" +
                    "\t\t   and (transactiontype = ?\n" +
                    "\t\t\tor transactiontype = ?\n" +
                    "\t\t\tor transactiontype = ?)\n" +
                    "\t\t   and ct.requestedDelDate = ?\n" +
                    "\t\t group by ct.customerproduct_id\n" +
                    "\n" +
                    "\t\tunion all\n" +
                    "\n" +
                    "\t\tselect cpp.customerproduct_id,\n" +
                    "\t\t\t0,\n" +
                    "\t\t\tcountSequenceNumber,\n" +
                    "\t\t\torderingmethod,\n" +
                    "\t\t\t### normstockqty,\n" +
                    "\t\t\t$$$ delStdQty,\n" +
                    "\t\t\t'N' extralessYN,\n" +
                    "\t\t\t1 existsinconsprod,\n" +
                    "\t\t\t0 existstransaction,\n" +
                    "\t\t\t-1 transactionTimestamp\n" +
                    "\t\t  from conspointproduct cpp\n" +
                    "\t\t where cpp.consumptionpoint_id = ?\n" +
                    "  \t\t\tand normstockqty is not null\n" +
                    " \t\t) x\n" +
                    "\tgroup by x.customerproduct_id\n" +
                    "\t) y,\n" +
                    "        customerproduct cup\n" +
                    "where cup.customerProductId = y.customerproduct_id\n" +
                    " order by y.existsinconsprod desc,y.countsequencenr asc, y.transTimestamp asc\n";
        }

        // Both markers must be replaced before the query runs; an empty replacement would leave no
        // column expression in front of the alias.
        String normStockQty = "";
        String delStdQty = "";
        // Only 1 to 7 are taken as weekdays; any other value, such as 0, falls back to the day 1
        // columns.
        if(dayOfWeek > 0 && dayOfWeek < 8){
            normStockQty = "normstockqty" + dayOfWeek;
            // The delivery quantity column follows the first replenishment schedule found for this
            // day and the last customer held by LinenAssistantApp. For example, dayOfWeek 3 with a
            // schedule whose count delivery day is 5 uses normstockqty3 and delStdQty5; with no
            // schedule both use day 3.
            List<ReplenishmentSchedule> schedules = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().getReplenishmentSchedulesForDay(dayOfWeek, LinenAssistantApp.getLastCustomer());
            if(schedules.isEmpty()){
                delStdQty = "delStdQty" + dayOfWeek;
            }else{
                delStdQty = "delStdQty" + schedules.get(0).getCountDeliveryDay();
            }
        }else{
            normStockQty = "normstockqty1";
            delStdQty = "delStdQty1";
        }
        // Replaces every occurrence of each marker, so the timestamp and plain queries are handled
        // alike.
        query = query.replace("###",normStockQty).replace("$$$",delStdQty);

        List<CustomerProduct> products = new ArrayList<CustomerProduct>();

        // Bind order follows the ? markers: point id, transaction types 2, 9 and 10, the count
        // date passed through Utils.getDateAtMidnightTimestamp so it is compared in the same form
        // as requestedDelDate, then the point id again for the product-list branch.
        GenericRawResults<String[]> rawResults = queryRaw(query,String.valueOf(consumptionPoint.getConsumptionPointId()),String.valueOf(2),String.valueOf(9),String.valueOf(10),String.valueOf(Utils.getDateAtMidnightTimestamp(countDate)),String.valueOf(consumptionPoint.getConsumptionPointId()));
        CustomerProduct cp;
        for (String[] row : rawResults.getResults()) {
            cp = new CustomerProduct();
            cp.setProductDescription(row[0]);
            cp.setProductCode(row[1]);
            cp.setSizeDescription(row[2]);
            cp.setSizeCode(row[3]);
            cp.setFinMethodDescription(row[4]);
            cp.setFinMethodCode(row[5]);
            cp.setQuantity(Long.parseLong(row[6]));
            cp.setSizeSequenceNr(Long.parseLong(row[7]));
            // Transaction rows give ordering method 1, so a transaction-only product reads 1 and a
            // configured product reads the larger of 1 and its own method.
            cp.setOrderingMethod(Integer.parseInt(row[8]));
            // Norm stock can be null when the product exists only through the product-list branch
            // and the chosen day column is null there; it then becomes 0.
            cp.setNormStockQty(row[9] != null ? Integer.parseInt(row[9]) : 0);
            cp.setStandardDeliveryQty(row[10] != null ? Integer.parseInt(row[10]) : 0);
            // Transaction rows give 'Y' unless overruleStandardDelQty is 'Y', and product-list
            // rows give 'N'; because max prefers 'Y', one non-overruled transaction makes the
            // product extraless.
            cp.setExtralessYN("Y".equalsIgnoreCase(row[11]));
            cp.setUniquelyCodedYN(row[13]);
            cp.setOnSiteInventory(row[14]);
            cp.setCustomerProductId(Long.parseLong(row[15]));
            cp.setProductId(Long.parseLong(row[16]));
            cp.setCounted(Long.parseLong(row[17]) == 1);
            cp.setAdded((Long.parseLong(row[18]) == 0) && cp.isCounted());
            // Index 19 holds different columns in the two query variants, so this branch must stay
            // in step with showTimestamp.
            if(showTimestamp){
                cp.setCountTimestamp(Long.parseLong(row[19]));
                cp.setOccupancyRelated(Integer.parseInt(row[20])==1);
            }else{
                cp.setOccupancyRelated(Integer.parseInt(row[19])==1);
            }
            products.add(cp);
        }

        return products;
    }

    /**
     * Lists every product configured at the usage point with its standard delivery quantity for
     * the weekday and, when present, the type 3 transaction recorded at the usage point from the
     * storage point for this schedule and date. The left join keeps products that have no such
     * transaction; their stocked and counted columns come back null and become 0. Each matching
     * transaction produces its own row, so a product with two matches appears twice.
     */
    public List<CustomerProduct> getProductsForAllocation(ConsumptionPoint storageCP, ConsumptionPoint usageCP, ReplenishmentSchedule replenishmentSchedule, int dayOfWeek, long allocationDate) throws SQLException {
        List<CustomerProduct> products = new ArrayList<CustomerProduct>();
        String query = "select cup.productdescription,\n" +
                "       cup.sizedescription,\n" +
                "       cpp.customerproduct_id,\n" +
                "       cup.productId,\n" +
                "\t\t### parlevel,\n" +
                "       ct.enteredquantity stockedqty,\n" +
                "       ct.normstockqty countedqty\n" +
                "  from conspointproduct cpp\n" +
                "\tleft join counttransaction ct on \n" +
                "\t(ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
                "        and ct.fromconspointid = ?\n" +
                "        and ct.replenishmentschedule_id = ?\n" +
                "        and ct.requesteddeldate = ?\n" +
                "        and ct.transactiontype = 3\n" +
                "        and ct.customerproduct_id = cpp.customerproduct_id),\n" +
                "       customerproduct cup\n" +
                "where cup.customerProductId = cpp.customerproduct_id\n" +
                "   and cpp.consumptionpoint_id = ?\n" +
                "order by cpp.countSequenceNumber";
        String parLevel = "";
        // As in the stock count, only weekdays 1 to 7 pick their own column; other values use
        // delStdQty1.
        if(dayOfWeek > 0 && dayOfWeek < 8){
            parLevel = "delStdQty" + dayOfWeek;
        }else{
            parLevel = "delStdQty1";
        }

        query = query.replace("###",parLevel);

        // Binds the storage point id to fromconspointid, the schedule id, the date in the form
        // produced by Utils.getDateAtMidnightTimestamp, and the usage point id that selects the
        // product list.
        GenericRawResults<String[]> rawResults = queryRaw(query,String.valueOf(storageCP.getConsumptionPointId()),String.valueOf(replenishmentSchedule.getReplenishmentScheduleId())
                ,String.valueOf(Utils.getDateAtMidnightTimestamp(allocationDate)),String.valueOf(usageCP.getConsumptionPointId()));
        CustomerProduct cp;
        for (String[] row : rawResults.getResults()) {
            cp = new CustomerProduct();
            cp.setProductDescription(row[0]);
            cp.setSizeDescription(row[1]);
            cp.setCustomerProductId(Long.parseLong(row[2]));
            cp.setProductId(Long.parseLong(row[3]));
            // Column 4 is the par level from the chosen delStdQty column and is stored as the
            // standard delivery quantity.
            cp.setStandardDeliveryQty(row[4] != null ? Integer.parseInt(row[4]) : 0);
            // enteredquantity of the matching transaction becomes the quantity, and its
            // normstockqty becomes the norm stock below.
            cp.setQuantity(row[5] != null ? Long.parseLong(row[5]) : 0);
            cp.setNormStockQty(row[6] != null ? Integer.parseInt(row[6]) : 0);
            products.add(cp);
        }

        return products;
    }

    /**
     * Same result as getProductsForAllocation but without the replenishment schedule condition, so
     * type 3 transactions from any schedule on that date and storage point are joined. The bind
     * list therefore has three values instead of four, and the order must follow the ? markers:
     * storage point, date, usage point.
     */
    public List<CustomerProduct> getProductsForAllocationNoSchedule(ConsumptionPoint storageCP, ConsumptionPoint usageCP, int dayOfWeek, long allocationDate) throws SQLException {
        List<CustomerProduct> products = new ArrayList<CustomerProduct>();
        String query = "select cup.productdescription,\n" +
                "       cup.sizedescription,\n" +
                "       cpp.customerproduct_id,\n" +
                "       cup.productId,\n" +
                "\t\t### parlevel,\n" +
                "       ct.enteredquantity stockedqty,\n" +
                "       ct.normstockqty countedqty\n" +
                "  from conspointproduct cpp\n" +
                "\tleft join counttransaction ct on \n" +
                "\t(ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
                "        and ct.fromconspointid = ?\n" +
                "        and ct.requesteddeldate = ?\n" +
                "        and ct.transactiontype = 3\n" +
                "        and ct.customerproduct_id = cpp.customerproduct_id),\n" +
                "       customerproduct cup\n" +
                "where cup.customerProductId = cpp.customerproduct_id\n" +
                "   and cpp.consumptionpoint_id = ?\n" +
                "order by cpp.countSequenceNumber";
        String parLevel = "";
        if(dayOfWeek > 0 && dayOfWeek < 8){
            parLevel = "delStdQty" + dayOfWeek;
        }else{
            parLevel = "delStdQty1";
        }

        query = query.replace("###",parLevel);

        GenericRawResults<String[]> rawResults = queryRaw(query,String.valueOf(storageCP.getConsumptionPointId())
                ,String.valueOf(Utils.getDateAtMidnightTimestamp(allocationDate)),String.valueOf(usageCP.getConsumptionPointId()));
        CustomerProduct cp;
        for (String[] row : rawResults.getResults()) {
            cp = new CustomerProduct();
            cp.setProductDescription(row[0]);
            cp.setSizeDescription(row[1]);
            cp.setCustomerProductId(Long.parseLong(row[2]));
            cp.setProductId(Long.parseLong(row[3]));
            cp.setStandardDeliveryQty(row[4] != null ? Integer.parseInt(row[4]) : 0);
            cp.setQuantity(row[5] != null ? Long.parseLong(row[5]) : 0);
            cp.setNormStockQty(row[6] != null ? Integer.parseInt(row[6]) : 0);
            products.add(cp);
        }

        return products;
    }

    /**
     * Lists the usage point's configured products with the total entered quantity of type 6
     * transactions from the storage point on the given date. The correlated subquery returns null
     * when no such transaction exists, which is stored as 0, so every configured product appears
     * once whatever its transactions.
     */
    public List<CustomerProduct> getProductsForAddExtra(ConsumptionPoint storageCP, ConsumptionPoint usageCP, long extraDate) throws SQLException {
        List<CustomerProduct> products = new ArrayList<CustomerProduct>();
        String query = "select cup.productdescription,\n" +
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
        // extraDate is bound as passed, without the midnight conversion used by the allocation
        // methods, so it has to match requesteddeldate exactly as the caller supplies it.
        GenericRawResults<String[]> rawResults = queryRaw(query,String.valueOf(storageCP.getConsumptionPointId())
                ,String.valueOf(extraDate),String.valueOf(usageCP.getConsumptionPointId()));
        CustomerProduct cp;
        for (String[] row : rawResults.getResults()) {
            cp = new CustomerProduct();
            cp.setProductDescription(row[0]);
            cp.setSizeDescription(row[1]);
            cp.setCustomerProductId(Long.parseLong(row[2]));
            cp.setProductId(Long.parseLong(row[3]));
            cp.setQuantity(row[4] != null ? Long.parseLong(row[4]) : 0);
            products.add(cp);
        }

        return products;
    }

    /**
     * Works like getProductsForAddExtra but sums type 7 transactions; products without any get
     * quantity 0. returnedDate is bound without conversion.
     */
    public List<CustomerProduct> getProductsForReturned(ConsumptionPoint storageCP, ConsumptionPoint usageCP, long returnedDate) throws SQLException {
        List<CustomerProduct> products = new ArrayList<CustomerProduct>();
        String query = "select cup.productdescription,\n" +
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
        GenericRawResults<String[]> rawResults = queryRaw(query,String.valueOf(storageCP.getConsumptionPointId())
                ,String.valueOf(returnedDate),String.valueOf(usageCP.getConsumptionPointId()));
        CustomerProduct cp;
        for (String[] row : rawResults.getResults()) {
            cp = new CustomerProduct();
            cp.setProductDescription(row[0]);
            cp.setSizeDescription(row[1]);
            cp.setCustomerProductId(Long.parseLong(row[2]));
            cp.setProductId(Long.parseLong(row[3]));
            cp.setQuantity(row[4] != null ? Long.parseLong(row[4]) : 0);
            products.add(cp);
        }

        return products;
    }

    /**
     * Lets ORMLite build the query on the customer_id foreign column. Any exception is logged and
     * an empty list returned, so a caller cannot tell a failure from a customer with no products.
     */
    public List<CustomerProduct> getProductsForCustomer(Customer customer) {
        try {
            return queryBuilder().where().eq("customer_id", customer).query();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
        return new ArrayList<CustomerProduct>();
    }

    /**
     * Lists type 4 transactions for a customer joined to their products, sorted by description and
     * size sequence. Rows are not grouped, so a product with several transactions appears once per
     * transaction, each with its own scanned quantity.
     */
    public List<CustomerProduct> getProductsReceivedFromLaundry(long customerId) throws SQLException {
        String query = "select cup.customerProductId," +
                "cup.productdescription,\n" +
                "cup.sizedescription,\n" +
                "cup.finmethoddescription,\n" +
                "ct.scannedQuantity\n" +
                " from counttransaction ct, customerproduct cup\n" +
                "where cup.customerProductId = ct.customerproduct_id\n" +
                "  and ct.customer_ID = ?\n" +
                "  and ct.transactiontype = 4\n" +
                "order by cup.productdescription , cup.sizeSequenceNr;";
        GenericRawResults<String[]> rawResults = this.queryRaw(query,String.valueOf(customerId));
        List<CustomerProduct> list = new ArrayList<CustomerProduct>();
        for (String[] s : rawResults.getResults()){
            CustomerProduct p = new CustomerProduct();
            p.setCustomerProductId(Long.parseLong(s[0]));
            p.setProductDescription(s[1]);
            p.setSizeDescription(s[2]);
            p.setFinMethodDescription(s[3]);
            p.setQuantity(Long.parseLong(s[4]));
            list.add(p);
        }
        return list;
    }

    /**
     * Same query and mapping as getProductsReceivedFromLaundry but for type 5 transactions.
     */
    public List<CustomerProduct> getProductsSentToLaundry(long customerId) throws SQLException {
        String query = "select cup.customerProductId," +
                "cup.productdescription,\n" +
                "cup.sizedescription,\n" +
                "cup.finmethoddescription,\n" +
                "ct.scannedQuantity\n" +
                " from counttransaction ct, customerproduct cup\n" +
                "where cup.customerProductId = ct.customerproduct_id\n" +
                "  and ct.customer_ID = ?\n" +
                "  and ct.transactiontype = 5\n" +
                "order by cup.productdescription , cup.sizeSequenceNr;";
        GenericRawResults<String[]> rawResults = this.queryRaw(query,String.valueOf(customerId));
        List<CustomerProduct> list = new ArrayList<CustomerProduct>();
        for (String[] s : rawResults.getResults()){
            CustomerProduct p = new CustomerProduct();
            p.setCustomerProductId(Long.parseLong(s[0]));
            p.setProductDescription(s[1]);
            p.setSizeDescription(s[2]);
            p.setFinMethodDescription(s[3]);
            p.setQuantity(Long.parseLong(s[4]));
            list.add(p);
        }
        return list;
    }

    /**
     * Splits the type 1 scan transactions at a point into under and over counts by comparing each
     * scan's days with numberOfDays. With numberOfDays 14, a scan with days 10 adds 1 to under and
     * one with days 20 adds 1 to over. Configured products add 0 to both and provide the sequence,
     * and the having clause drops products with no scans at all.
     */
    public List<StockRotationProduct> getStockRotationProducts(long consumptionPointId, int numberOfDays){
        List<StockRotationProduct> products = new ArrayList<StockRotationProduct>();
        String query = "select cup.productdescription,\n" +
                " \t\tcup.sizedescription,\n" +
                " \t\tcup.finmethoddescription,\n" +
                " \t\ty.underqty,\n" +
                " \t\ty.overqty,\n" +
                "\t\t\ty.countsequencenr,\n" +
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
                "                  case when s.days < ? " +
                "then 1 else 0 end underqty,\n" +
                "                  case when s.days >= ? " +
                "then 1 else 0 end overqty,\n" +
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
                "            where cpp.consumptionpoint_id= ? " +
                ") x\n" +
                "      group by x.customerproductid\n" +
                " \t having sum(x.underqty) + sum(x.overqty) > 0) y,\n" +
                " customerproduct cup\n" +
                " where cup.customerproductid = y.customerproductid\n" +
                " order by y.existsinconsprod desc, y.countsequencenr asc\n" +
                " ";
        try {
            // numberOfDays is bound twice for the two case expressions, then the point id twice
            // for the scan branch and the product-list branch.
            GenericRawResults<String[]> rawResults = this.queryRaw(query,String.valueOf(numberOfDays),String.valueOf(numberOfDays),String.valueOf(consumptionPointId),String.valueOf(consumptionPointId));
            StockRotationProduct p;
            // On an exception the error is logged and the products mapped so far are returned, so
            // the list may be partial.
            for (String[] s : rawResults.getResults()){
                p = new StockRotationProduct();
                p.setProductDescription(s[0]);
                p.setSizeDescription(s[1]);
                p.setFinMethodDescription(s[2]);
                p.setUnderQty(Float.parseFloat(s[3]));
                p.setOverQty(Float.parseFloat(s[4]));
                // Scan rows give -1, so the max is the configured sequence when the product is in
                // the point's list and -1 otherwise; configured products sort first.
                p.setCountSequenceNr(Long.parseLong(s[5]));
                p.setExistInConsProd("1".equals(s[6]));
                p.setCustomerProductId(Long.parseLong(s[7]));
                p.setProductId(Long.parseLong(s[8]));
                products.add(p);
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
        return products;
    }

    /**
     * Returns a CustomerProduct built from the given id and fills in on-site inventory, unique
     * coding and ordering method from the first matching row. The where clause requires a
     * conspointproduct row for the given point, so with no match or on any logged exception only
     * the id is set.
     */
    public CustomerProduct getCustomerProductForConsumptionPoint(long customerProductId, long consumptionPointId){
        CustomerProduct product = new CustomerProduct(customerProductId);
        String query = "select CP.ONSITEINVENTORY,\n" +
                "       CP.ISUNIQUELYCODEDYN,\n" +
                "       CPP.ORDERINGMETHOD\n" +
                "  from CUSTOMERPRODUCT CP\n" +
                "  left outer join CONSPOINTPRODUCT CPP\n" +
                "    on CPP.CUSTOMERPRODUCT_ID = CP.CUSTOMERPRODUCTID\n" +
                " where CP.CUSTOMERPRODUCTID = ?\n" +
                "   and CPP.CONSUMPTIONPOINT_ID = ?;\n";
        try {
            List<String[]> results = this.queryRaw(query,String.valueOf(customerProductId),String.valueOf(consumptionPointId)).getResults();
            if(results != null && !results.isEmpty()){
                // The two string fields are set before the ordering method is parsed, so if
                // parsing fails they stay set while the ordering method keeps its default.
                product.setOnSiteInventory(results.get(0)[0]);
                product.setUniquelyCodedYN(results.get(0)[1]);
                product.setOrderingMethod(Integer.parseInt(results.get(0)[2]));
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
        return product;
    }
}
