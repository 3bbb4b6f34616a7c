package abs.la.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the server's sync methods (not part of the app), on {@link StandInServer}: the
 * download of a customer's base data from the data file's "customerData" (by customer id: the
 * lists under the names of the answer), the uploads, and the other orders (the counts other devices
 * uploaded for a customer, schedule and day). Every call needs the AUTH_* headers of a web user; a
 * customer that is not his is refused with CUSTOMER_NOT_ALLOWED, an upload holding one as well.
 * Confirmed order counts (confirmOrders, transaction type 2) of an order (customer, department,
 * schedule, day) that an earlier upload confirmed are kept but answered ORDER_ALREADY_SENT.
 */
public class SyncEndpoints {

    private final StandInServer server;

    private final Set<String> confirmedOrders = Collections.synchronizedSet(new HashSet<String>());

    private SyncEndpoints(StandInServer server) {
        this.server = server;
    }

    public static void addTo(StandInServer server) {
        SyncEndpoints endpoints = new SyncEndpoints(server);
        endpoints.download("customerRetrieveProductsDataLA", "customerProducts");
        endpoints.download("customerRetrieveDepartmentDataLA", "consumptionPoints");
        endpoints.download("customerRetrieveReplSchedDataLA", "replenishmentSchedules", "repSchedDept");
        endpoints.download("customerRetrievePLPDDataLA", "consPointProduct");
        endpoints.download("customerRetrieveUIDataLA", "uniqueItems");
        endpoints.download("customerRetrieveDeliveryDataLA", "packingNoteHeaders");
        endpoints.upload("uploadCountsLA", "countTransactions");
        endpoints.upload("uploadScansLA", "scanTransactions");
        endpoints.upload("uploadOccLevelsLA", "olTransactions");
        endpoints.upload("uploadProdSeqChgsLA", "pscTransactions");
        server.addMethod("customerRetrieveOtherOrdersLA", endpoints::otherOrders);
    }

    private boolean allowed(JsonObject user, long customerId) {
        return user.getAsJsonArray("customers").contains(new JsonPrimitive(customerId));
    }

    private void download(String method, String... lists) {
        server.addMethod(method, call -> {
            long customerId = call.body.get("customerID").getAsLong();
            if (!allowed(server.checkAuth(call), customerId)) {
                return StandInServer.errorCode("CUSTOMER_NOT_ALLOWED");
            }
            JsonObject data = server.getData().getAsJsonObject("customerData").getAsJsonObject(String.valueOf(customerId));
            JsonObject response = StandInServer.errorCode("OK");
            for (String list : lists) {
                JsonArray items = data != null && data.has(list) ? data.getAsJsonArray(list).deepCopy() : new JsonArray();
                for (JsonElement item : items) {
                    prepare(list, item.getAsJsonObject(), call.body, customerId);
                }
                response.add(list, items);
            }
            return response;
        });
    }

    /** Items as of the request: ages of ID codes only when asked for, delivery notes of the customer dated from today. */
    private static void prepare(String list, JsonObject item, JsonObject request, long customerId) {
        if (list.equals("uniqueItems") && !(request.has("downloadStockRotation") && request.get("downloadStockRotation").getAsBoolean())) {
            item.addProperty("idCodeAndDays", item.get("idCodeAndDays").getAsString().replaceAll(";[0-9]+", ""));
        }
        if (list.equals("packingNoteHeaders")) {
            item.addProperty("customerId", customerId);
            item.addProperty("deliveryDate", LocalDate.now().toEpochDay() - item.remove("deliveryDaysAgo").getAsLong());
        }
    }

    private void upload(String method, String list) {
        server.addMethod(method, call -> {
            JsonObject user = server.checkAuth(call);
            Set<String> orders = new HashSet<>();
            for (JsonElement element : call.body.getAsJsonArray(list)) {
                JsonObject transaction = element.getAsJsonObject();
                JsonElement customer = transaction.has("CU") ? transaction.get("CU") : transaction.get("customerIDTemp");
                if (customer == null || !allowed(user, customer.getAsLong())) {
                    return StandInServer.errorCode("CUSTOMER_NOT_ALLOWED");
                }
                if (list.equals("countTransactions") && call.body.has("confirmOrders") && call.body.get("confirmOrders").getAsBoolean()
                        && transaction.has("TT") && transaction.get("TT").getAsInt() == 2) {
                    orders.add(order(transaction));
                }
            }
            boolean alreadySent;
            synchronized (confirmedOrders) {
                alreadySent = !Collections.disjoint(orders, confirmedOrders);
                confirmedOrders.addAll(orders);
            }
            server.keepUpload(method, call.body);
            return StandInServer.errorCode(alreadySent ? "ORDER_ALREADY_SENT" : "OK");
        });
    }

    private static String order(JsonObject count) {
        return count.get("CU") + "/" + count.get("CI") + "/" + count.get("RI") + "/" + count.get("RD");
    }

    /** The counts uploaded for the customer, schedule and day, with their wire fields only. */
    private Object otherOrders(StandInServer.Call call) throws IOException {
        long customerId = call.body.get("customerID").getAsLong();
        if (!allowed(server.checkAuth(call), customerId)) {
            return StandInServer.errorCode("CUSTOMER_NOT_ALLOWED");
        }
        String order = customerId + "/" + call.body.get("replenishmentScheduleID").getAsLong() + "/" + call.body.get("selectedDate").getAsLong();
        JsonArray counts = new JsonArray();
        for (JsonObject upload : server.getUploads()) {
            if (upload.get("method").getAsString().equals("uploadCountsLA")) {
                for (JsonElement element : upload.getAsJsonObject("body").getAsJsonArray("countTransactions")) {
                    JsonObject count = element.getAsJsonObject().deepCopy();
                    if ((count.get("CU").getAsLong() + "/" + count.get("RI").getAsLong() + "/" + count.get("RD").getAsLong()).equals(order)) {
                        count.remove("id");
                        count.remove("exportStatus");
                        counts.add(count);
                    }
                }
            }
        }
        JsonObject response = StandInServer.errorCode("OK");
        response.add("countTransactions", counts);
        return response;
    }
}
