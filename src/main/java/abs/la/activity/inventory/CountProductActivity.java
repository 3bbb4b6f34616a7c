/*
 * Lets the user type the inventory count of one department product and walk through the shared
 * product list from the position the intent gives. Every move (Previous, Next, the keyboard's next
 * action, the save menu item) first calls saveCurrentRecord, which writes or removes the type 1
 * count transaction and copies the result onto the shared product object. findNextPosition and
 * findPrevPosition skip products isCountable rejects. Back and the cancel item close without
 * saving.
 */
package abs.la.activity.inventory;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;

/**
 * Inventory count of one product of the department: the quantity typed is kept as the product's
 * count transaction of type 1. Previous and Next walk the products list shared with
 * ProductsActivity (LinenAssistantApp.getLastSelectedCustomerProducts) from "position", skipping
 * the products that list does not open for counting; each move saves first.
 */
public class CountProductActivity extends Activity {
    private static final String TAG = CountProductActivity.class.getName();

    private TextView txtProductName;
    private TextView txtSizeDescription;
    private TextView txtFinishingMethod;
    private EditText editQuantity;
    private Button btnPrevious;
    private Button btnNext;

    private ConsumptionPoint currentConsumptionPoint;
    private List<CustomerProduct> customerProducts;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_count_product);
            // The consumption point comes from the intent and keys every transaction this screen
            // saves.
            currentConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("ConsumptionPoint");
            // With no "position" extra the first product is shown, even if it is not countable.
            position = getIntent().getIntExtra("position", 0);
            // Held by reference, so the quantities set here are what ProductsActivity shows on
            // return.
            customerProducts = LinenAssistantApp.getLastSelectedCustomerProducts();

            txtProductName = findViewById(R.id.productName);
            txtSizeDescription = findViewById(R.id.sizeDesc);
            txtFinishingMethod = findViewById(R.id.finMethodDesc);
            editQuantity = findViewById(R.id.editQuantity);
            btnPrevious = findViewById(R.id.btnPrevious);
            btnNext = findViewById(R.id.btnNext);

            btnPrevious.setOnClickListener(v -> selectPrevious());
            btnNext.setOnClickListener(v -> selectNext());
            // Enter (or the keyboard's next key) saves and moves on; only the key-down counts.
            editQuantity.setOnEditorActionListener((v, actionId, event) -> {
                // A null event comes from an IME action with no key event behind it, and is
                // treated like a key-down.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    selectNext();
                }
                // True consumes the action in every case, so the key-up that follows does nothing.
                return true;
            });
            // Any failure while starting is logged and the screen stays open.
            showProduct();
        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start CountProductActivity", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The soft keyboard is forced open only when the device is not set to use a physical
        // keyboard.
        if (!LinenAssistantApp.getDevicePreferences().isPhysicalKeyboard()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_count_products_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_saveCount:
                saveCurrentRecord();
                // The count is saved before the screen closes, unlike cancel below.
                close();
                return true;
            case R.id.action_cancelCount:
                close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves without saving the quantity on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        // finish is followed by the slide-right transition used on every exit from this screen.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private void showProduct() {
        CustomerProduct product = customerProducts.get(position);
        txtProductName.setText(product.getProductDescription());
        txtSizeDescription.setText(product.getSizeDescription());
        txtFinishingMethod.setText(product.getFinMethodDescription());
        // An uncounted product shows an empty field. selectAll lets the next keystrokes replace
        // the old value.
        editQuantity.setText(product.isCounted() ? String.valueOf(product.getQuantity()) : "");
        editQuantity.selectAll();
        editQuantity.requestFocus();
        // Previous is disabled when no countable product comes before this one.
        btnPrevious.setEnabled(findPrevPosition() != -1);
        // On the last product Next saves and closes.
        btnNext.setText(findNextPosition() == customerProducts.size() ? R.string.save : R.string.btnNext);
    }

    private void selectNext() {
        // Saving happens before position changes, so the typed value goes to the product it was
        // typed for.
        saveCurrentRecord();
        int next = findNextPosition();
        if (next == customerProducts.size()) {
            close();
        } else {
            position = next;
            showProduct();
        }
    }

    private void selectPrevious() {
        saveCurrentRecord();
        int previous = findPrevPosition();
        // With no earlier countable product the position stays, and showProduct reloads the value
        // just saved.
        if (previous != -1) {
            position = previous;
        }
        showProduct();
    }

    /** ProductsActivity opens only non-uniquely-coded originals for counting while multiread is on. */
    private boolean isCountable(CustomerProduct product) {
        // With multiread off every product is countable. With it on, only products whose
        // uniquely-coded flag is "N" (any case) and which are not copies.
        return !LinenAssistantApp.getDevicePreferences().isMultiread()
                || ("N".equalsIgnoreCase(product.isUniquelyCodedYN()) && !product.isCopy());
    }

    /** The next countable position, or the list size when there is none. */
    private int findNextPosition() {
        // Example: at position 2 in a list of 5, if product 3 is not countable and 4 is, this
        // returns 4. If neither were, it would return 5, the list size.
        int next = position + 1;
        while (next < customerProducts.size() && !isCountable(customerProducts.get(next))) {
            next++;
        }
        return next;
    }

    /** The previous countable position, or -1 when there is none. */
    private int findPrevPosition() {
        int previous = position - 1;
        while (previous > -1 && !isCountable(customerProducts.get(previous))) {
            previous--;
        }
        return previous;
    }

    /**
     * One count transaction per customer, point, product and type 1: updated when present, else
     * created with the customer's count transaction number raised. An empty quantity removes a
     * transaction that is not uploaded (the number drops again) and leaves the product uncounted.
     * The shared product takes the quantity.
     */
    private void saveCurrentRecord() {
        CustomerProduct product = customerProducts.get(position);
        Customer customer = LinenAssistantApp.getLastCustomer();
        String text = editQuantity.getText().toString().trim();
        try {
            CountTransaction countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager()
                    .getCountTransaction(customer, currentConsumptionPoint, product, 1);
            if (text.isEmpty()) {
                // An uploaded transaction is kept, and the product's values are left as they were,
                // when the field is cleared.
                if (countTransaction != null && countTransaction.getExportStatus() != CountTransaction.STATUS_EXPORTED) {
                    DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransaction(countTransaction, customer);
                    product.setCounted(false);
                    product.setCurrentlyCounted(false);
                    product.setQuantity(0);
                }
                return;
            }
            long quantity = Long.parseLong(text);
            if (countTransaction == null) {
                countTransaction = new CountTransaction();
                countTransaction.setCustomer(customer);
                countTransaction.setConsumptionPoint(currentConsumptionPoint);
                countTransaction.setCustomerProductId(product.getCustomerProductId());
                countTransaction.setTransactionType((short) 1);
            }
            countTransaction.setEnteredQuantity(quantity);
            countTransaction.setTransactionTimestamp(System.currentTimeMillis());
            // The status goes back to new on every save, so an edited count waits for upload
            // again.
            countTransaction.setExportStatus(CountTransaction.STATUS_NEW);
            DatabaseHelper.getInstance().getCountTransactionDbManager().saveCountTransaction(countTransaction, customer);

            // The shared product is updated only after the save call returns. A SQLException
            // leaves it as it was.
            product.setQuantity(quantity);
            product.setCounted(true);
            product.setCurrentlyCounted(true);
            // The product's count time is the transaction's timestamp, so the list and the
            // database agree.
            product.setCountTimestamp(countTransaction.getTransactionTimestamp());
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }
}
