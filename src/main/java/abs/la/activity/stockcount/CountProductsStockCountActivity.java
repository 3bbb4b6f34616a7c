/*
 * Shows one product of the shared stock count list at a time, starting from the "cp" and
 * "position" extras, and saves its count as the user moves on. Previous, Next and Enter first save
 * the current entry and then step over skipped products. Reaching a standard-delivery product
 * hands control to the order screen and closes this one. The list and position are shared state:
 * saveCurrentRecord writes the entry at that index. With disableActions nothing is saved, though
 * Previous and Next still move.
 */
package abs.la.activity.stockcount;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;

/**
 * Count of one product during a stock count: the counted quantity is stored as one type-2
 * CountTransaction per customer, point, requested date and product. The count twin of
 * OrderProductsStockCountBaseActivity: it walks the same shared list by position and hands a
 * product ordered with standard delivery (ordering method 2) over to the order screen.
 */
public class CountProductsStockCountActivity extends Activity {

    private static final String TAG = CountProductsStockCountActivity.class.getName();

    private TextView txtProductName;
    private TextView txtSizeDescription;
    private TextView txtFinishingMethod;
    private TextView txtNormStock;
    private EditText editQuantity;
    private Button btnNext;
    private Button btnPrevious;
    private Button btnSave;

    private ConsumptionPoint currentConsumptionPoint;
    private ReplenishmentSchedule replenishmentSchedule;
    /**
     * The list shared through LinenAssistantApp, so counts written here show in the list screen.
     */
    private List<CustomerProduct> customerProducts;
    /**
     * Index of the shown product in customerProducts; saveCurrentRecord writes to this index even
     * for the first product, which is displayed from the "cp" extra.
     */
    private int position;
    /**
     * Read-only mode: the field and Save are disabled and nothing is written, while Previous and
     * Next still move.
     */
    private boolean disableActions;
    /**
     * A scanned product is edited on its own: Enter saves and closes instead of moving on.
     */
    private boolean scanProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_count_products_stock_count);
            Intent intent = getIntent();
            CustomerProduct currentProduct = (CustomerProduct) intent.getSerializableExtra("cp");
            currentConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("ConsumptionPoint");
            replenishmentSchedule = (ReplenishmentSchedule) intent.getSerializableExtra("replenishmentSchedule");
            position = intent.getIntExtra("position", 0);
            disableActions = intent.getBooleanExtra("disableActions", false);
            scanProduct = intent.getBooleanExtra("ScannedProduct", false);
            customerProducts = LinenAssistantApp.getLastSelectedCustomerProducts();

            txtProductName = findViewById(R.id.productName);
            txtSizeDescription = findViewById(R.id.sizeDesc);
            txtFinishingMethod = findViewById(R.id.finMethodDesc);
            txtNormStock = findViewById(R.id.txtNormStock);
            editQuantity = findViewById(R.id.editQuantity);
            btnNext = findViewById(R.id.btnNext);
            btnPrevious = findViewById(R.id.btnPrevious);
            btnSave = findViewById(R.id.btnSave);

            // A scanned product shows only Save; a product picked from the list Previous and Next.
            btnSave.setVisibility(scanProduct ? View.VISIBLE : View.GONE);
            btnNext.setVisibility(scanProduct ? View.GONE : View.VISIBLE);
            btnPrevious.setVisibility(scanProduct ? View.GONE : View.VISIBLE);
            btnSave.setEnabled(!disableActions);
            editQuantity.setEnabled(!disableActions);
            // The norm stock line is shown only when the device preferences ask for it.
            txtNormStock.setVisibility(LinenAssistantApp.getDevicePreferences().isShowNormStockLevel() ? View.VISIBLE : View.GONE);

            btnPrevious.setOnClickListener(v -> selectPrevious());
            btnNext.setOnClickListener(v -> actionNext());
            btnSave.setOnClickListener(v -> actionSaveCount());
            // The keyboard's Done acts as Enter.
            editQuantity.setOnEditorActionListener((v, actionId, event) -> {
                actionEnter();
                return true;
            });
            // The buttons depend on position, so they are set after the extras are read.
            mapProduct(currentProduct);
            enableDisableButtons();
        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start CountProductsStockCountActivity", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a hardware keyboard, the on-screen keyboard is not forced open.
        if (!LinenAssistantApp.getDevicePreferences().isPhysicalKeyboard()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void mapProduct(CustomerProduct cp) {
        txtProductName.setText(cp.getProductDescription());
        txtSizeDescription.setText(cp.getSizeDescription());
        txtFinishingMethod.setText(cp.getFinMethodDescription());
        txtNormStock.setText(getString(R.string.lblNormStock, cp.getNormStockQty()));
        // An uncounted product shows an empty field rather than 0, so moving on without typing
        // leaves it uncounted.
        editQuantity.setText(cp.isCounted() ? String.valueOf(cp.getQuantity()) : "");
        // Puts the cursor at the end, so typing appends to an existing count.
        editQuantity.setSelection(editQuantity.getText().length());
        editQuantity.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_count_products_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (disableActions) {
            MenuItem item = menu.findItem(R.id.action_saveCount);
            Drawable icon = item.getIcon();
            // mutate keeps the dimmed alpha from spreading to other users of the same drawable.
            icon.mutate().setAlpha(ProductsStockCountActivity.OPACITY_FACTOR);
            item.setIcon(icon);
            item.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_saveCount) {
            actionSaveCount();
            return true;
        } else if (item.getItemId() == R.id.action_cancelCount) {
            // Cancel closes without saving the field.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            actionEnter();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enter saves and closes on the last product or a scanned one; otherwise it moves on.
     */
    private void actionEnter() {
        // findNextPosition equals the size when no countable product follows, as on the last one.
        if (findNextPosition() == customerProducts.size() || scanProduct) {
            actionSaveCount();
        } else {
            selectNext();
        }
    }

    private void actionSaveCount() {
        if (!disableActions) {
            saveCurrentRecord();
        }
        // Closes in read-only mode too, just without writing.
        finish();
    }

    private void actionNext() {
        if (findNextPosition() == customerProducts.size()) {
            actionSaveCount();
        } else {
            selectNext();
        }
    }

    private void selectNext() {
        if (!disableActions) {
            saveCurrentRecord();
        }
        // Keeps position inside the list.
        if (findNextPosition() != customerProducts.size()) {
            position = findNextPosition();
        }
        showProductAtPosition();
    }

    private void selectPrevious() {
        if (!disableActions) {
            saveCurrentRecord();
        }
        int prevPosition = findPrevPosition();
        // -1 means there is no countable product before this one, so position stays where it is.
        if (prevPosition != -1) {
            position = prevPosition;
        }
        showProductAtPosition();
    }

    /**
     * A product ordered with standard delivery opens the order screen, which continues from this
     * position; this screen closes.
     */
    private void showProductAtPosition() {
        CustomerProduct cp = customerProducts.get(position);
        // Ordering method 2 products are handled by the order screen, which gets the same position
        // and the read-only flag.
        if (cp.getOrderingMethod() == 2) {
            Intent intent = new Intent(this, OrderProductsStockCountWithSDActivity.class);
            intent.putExtra("cp", cp);
            intent.putExtra("ConsumptionPoint", currentConsumptionPoint);
            intent.putExtra("position", position);
            intent.putExtra("replenishmentSchedule", replenishmentSchedule);
            intent.putExtra("disableActions", disableActions);
            startActivity(intent);
            // finish removes this screen, so the count and order screens replace each other rather
            // than stacking.
            finish();
        } else {
            mapProduct(cp);
            enableDisableButtons();
        }
    }

    private void enableDisableButtons() {
        // Previous is disabled on the first countable product.
        btnPrevious.setEnabled(findPrevPosition() != -1);
        // On the last countable product, Next becomes Save and is disabled in read-only mode; e.g.
        // with 4 products where 1 and 2 are skipped, position 0 finds next 3, and position 3 finds
        // 4, the size.
        if (findNextPosition() == customerProducts.size()) {
            btnNext.setText(getResources().getString(R.string.save));
            btnNext.setEnabled(!disableActions);
        } else {
            btnNext.setText(getResources().getString(R.string.btnNext));
            btnNext.setEnabled(true);
        }
    }

    /**
     * Same skip rule as the order screen: with multiread, uniquely coded products are scanned,
     * not counted, unless they are ordered with standard delivery.
     */
    private boolean isSkipped(CustomerProduct cp) {
        // Compared case-insensitively, so "y" counts too; multiread comes from the device
        // preferences.
        return "Y".equalsIgnoreCase(cp.isUniquelyCodedYN()) && cp.getOrderingMethod() != 2
                && LinenAssistantApp.getDevicePreferences().isMultiread();
    }

    private int findPrevPosition() {
        int prevPosition = position - 1;
        // Walks back over skipped products and stops at -1 when none is left.
        while (prevPosition > -1 && isSkipped(customerProducts.get(prevPosition))) {
            prevPosition--;
        }
        return prevPosition;
    }

    private int findNextPosition() {
        int nextPosition = position + 1;
        // Walks forward and returns the list size when none is left; callers compare against that
        // size.
        while (nextPosition < customerProducts.size() && isSkipped(customerProducts.get(nextPosition))) {
            nextPosition++;
        }
        return nextPosition;
    }

    /**
     * Writes the count into the shared list entry and its type-2 transaction. An empty field
     * deletes the transaction (unless already exported) and resets the product.
     */
    private void saveCurrentRecord() {
        CustomerProduct product = customerProducts.get(position);
        Customer customer = LinenAssistantApp.getLastCustomer();
        // Midnight of the schedule's selected day, matching the key the transaction was saved
        // under.
        long requestedDelDate = Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime());
        try {
            CountTransaction countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager()
                    .getCountTransactionForStockCount(customer, currentConsumptionPoint, requestedDelDate, product, (short) 2);
            String text = editQuantity.getText().toString().trim();
            // An empty field clears the count, but an exported transaction is kept, and then the
            // product keeps its values too.
            if (text.isEmpty()) {
                if (countTransaction != null && countTransaction.getExportStatus() != CountTransaction.STATUS_EXPORTED) {
                    DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransaction(countTransaction, customer);
                    product.setCounted(false);
                    product.setCurrentlyCounted(false);
                    product.setQuantity(0);
                }
                return;
            }
            // A value that is not a number goes to the NumberFormatException catch, leaving the
            // product and the row unchanged.
            long qty = Long.parseLong(text);
            product.setQuantity(qty);
            product.setCounted(true);
            product.setCurrentlyCounted(true);
            // currentlyCounted and the timestamp are set on every save, not only the first one.
            product.setCountTimestamp(System.currentTimeMillis());

            if (countTransaction == null) {
                countTransaction = new CountTransaction();
            }
            countTransaction.setCustomer(customer);
            countTransaction.setConsumptionPoint(currentConsumptionPoint);
            countTransaction.setCustomerProductId(product.getCustomerProductId());
            countTransaction.setEnteredQuantity(qty);
            countTransaction.setTransactionType((short) 2);
            countTransaction.setNormStockQty(product.getNormStockQty());
            countTransaction.setStandardDelivQty(product.getStandardDeliveryQty());
            // Ordering method 1 has no standard delivery to overrule.
            countTransaction.setOverruleStandardDelQty(product.getOrderingMethod() == 1 ? "-" : "N");
            countTransaction.setRequestedDelDate(requestedDelDate);
            // The lookup above does not take the schedule; it is only stored on the row.
            countTransaction.setReplenishmentSchedule(replenishmentSchedule);
            countTransaction.setTransactionTimestamp(System.currentTimeMillis());
            // New and existing rows are saved the same way.
            DatabaseHelper.getInstance().getCountTransactionDbManager().saveCountTransaction(countTransaction, customer);
        } catch (SQLException | NumberFormatException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }
}
