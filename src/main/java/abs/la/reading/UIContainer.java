package abs.la.reading;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer's unique items by ID code (EPC or barcode): which product each one is and its
 * number of days. Filled when a customer's data is downloaded or opened, read by the reading
 * screens' threads.
 */
public class UIContainer {

    private static final UIContainer instance = new UIContainer();

    private final Map<String, UIProductInfoHolder> uis = new ConcurrentHashMap<>();

    public static UIContainer getInstance() {
        return instance;
    }

    public void clearContainer() {
        uis.clear();
    }

    public void addUI(String idCode, UIProductInfoHolder holder) {
        uis.put(idCode, holder);
    }

    /** The customer product id of the code, or null when the code is unknown. */
    public Long getProduct(String idCode) {
        UIProductInfoHolder holder = idCode == null ? null : uis.get(idCode);
        return holder == null ? null : holder.getCustomerProductId();
    }

    /** The number of days stored with the code, or null. */
    public Integer getNrOfDays(String idCode) {
        UIProductInfoHolder holder = idCode == null ? null : uis.get(idCode);
        return holder == null ? null : holder.getNrOfDays();
    }

    public int getUINumber() {
        return uis.size();
    }
}
