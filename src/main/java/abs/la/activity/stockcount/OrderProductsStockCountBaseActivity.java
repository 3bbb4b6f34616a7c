/*
 * Drives a one-product order entry screen inside a stock count: it steps through the product list
 * held by LinenAssistantApp and stores each entry as a count transaction in the database. onCreate
 * reads the product, consumption point, list position, replenishment schedule and disable flag
 * from the launching intent. Layout details, order fields and extra buttons are left to abstract
 * hooks that subclasses implement. Previous, Next, Save, the top-bar save item and the Enter key
 * all run the maximum order quantity check first. If that check opens a question dialog, the
 * pending action is kept in screenAction and replayed by actionYes. Moving to a product whose
 * ordering method is not 2 opens CountProductsStockCountActivity and closes this screen; otherwise
 * this screen is redrawn for the new product.
 */
package abs.la.activity.stockcount;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.QuestionYesNoDialog;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;

/**
 * Implements the yes/no dialog listener so the maximum-quantity question can call actionYes or
 * actionNo back on this activity.
 */
public abstract class OrderProductsStockCountBaseActivity extends Activity implements QuestionYesNoDialog.QuestionYesNoDialogListener {

    protected RelativeLayout layoutWithoutStandardDelivery;
    protected RelativeLayout layoutWithStandardDelivery;
    private TextView txtProductName;
    private TextView txtSizeDescription;
    private TextView txtFinishingMethod;
    protected ConsumptionPoint currentConsumptionPoint;
    private CustomerProduct currentProduct;

    private Button btnNext;
    private Button btnPrevious;
    private Button btnSave;

    /**
     * Index into customerProducts of the shown product; saves and the maximum check use this
     * index, except that a scan-mode save looks the product up by equality.
     */
    private int position;
    /**
     * When true, the top-bar save item and btnSave are disabled, and so is btnNext while it acts
     * as Save on the last product.
     */
    protected boolean disableActions;
    /**
     * Holds the ScannedProduct extra's value; when true, Enter and btnSave save and close instead
     * of moving on.
     */
    private boolean scanProduct;

    private static final String TAG = OrderProductsStockCountBaseActivity.class.getName();
    private ReplenishmentSchedule replenishmentSchedule;

    /**
     * Codes for the action that triggered the quantity check, kept in screenAction so actionYes
     * can replay it.
     */
    private static final int PREVIOUS_BUTTON = 1;
    private static final int NEXT_BUTTON = 2;
    private static final int SAVE_BUTTON = 3;
    private static final int TOP_BAR_SAVE_BUTTON = 0;
    private static final int ENTER_KEY = 4;
    private static final int NO_ACTION = -1;

    /**
     * Set just before each quantity check and reset to NO_ACTION by both dialog handlers.
     */
    private int screenAction = NO_ACTION;

    /**
     * Shared product list from the application; position and the next/previous searches all index
     * into it.
     */
    private List<CustomerProduct> customerProducts;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Any exception during setup is only logged and the activity stays open; the finally block
        // logs the start either way.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_order_product_stock_count);
            // Must run first: it loads currentProduct, the views and customerProducts, which the
            // button logic and the later hooks need.
            initStandardViewAndData();

            makeRelativeLayoutVisible();
            enableDisableButtons();
            setEditOrderListener();
            addListenersOnComponents();
            addListenersOnExtraButtons(); //implemented by subclasses
            setOrderOptionsVisibility();
            // Sets name and size again, adds the finishing method and lets the subclass fill the
            // order fields through mapProductOrder.
            mapProductDescription(currentProduct);
        } catch (final Exception ex) {
            LaLog.e(TAG, "Failed to start " + getClass().getSimpleName(), ex);
        } finally {
            LaLog.d(TAG, "Started " + getClass().getSimpleName(), null);
        }
    }

    /**
     * Initializes standard view <br>
     * Initializes orders layout
     * Reads the intent data
     */
    private void initStandardViewAndData() {
        final Intent intent = getIntent();
        // Intent data is read before the views are filled because the text setters below use
        // currentProduct.
        getIntentData(intent);
        txtProductName = (TextView) findViewById(R.id.productName);
        txtSizeDescription = (TextView) findViewById(R.id.sizeDesc);
        txtFinishingMethod = (TextView) findViewById(R.id.finMethodDesc);
        layoutWithoutStandardDelivery = (RelativeLayout) findViewById(R.id.layoutOrderWithoutStandardDelivery);
        layoutWithStandardDelivery = (RelativeLayout) findViewById(R.id.layoutOrderWithStandardDelivery);
        // Subclass hook runs once both order layouts are found, so it can use those fields.
        initOrderLayout();
        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnSave = (Button) findViewById(R.id.btnSave);
        setViewsVisibility(intent);
        txtProductName.setText(currentProduct.getProductDescription());
        txtSizeDescription.setText(currentProduct.getSizeDescription());
        // Only from here on can findNextPosition and findPrevPosition be used, as both read this
        // list.
        customerProducts = LinenAssistantApp.getLastSelectedCustomerProducts();
        btnSave.setEnabled(!disableActions);
    }

    /**
     * Helper method to get data send from parent activity
     *
     * @param intent the intent received by sender
     */
    private void getIntentData(final Intent intent) {
        currentProduct = (CustomerProduct) intent.getSerializableExtra("cp");
        currentConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("ConsumptionPoint");
        // Without these extras, position stays 0 and disableActions stays false.
        if (intent.hasExtra("position")) {
            position = intent.getIntExtra("position", 0);
        }
        if (intent.hasExtra("disableActions")) {
            disableActions = intent.getBooleanExtra("disableActions", false);
        }
        replenishmentSchedule = (ReplenishmentSchedule) intent.getSerializableExtra("replenishmentSchedule");
    }

    /**
     * Sets visibility for the buttons depending on input received from intent received as param
     *
     * @param intent the intent from parent activity
     */
    private void setViewsVisibility(final Intent intent) {
        // The presence of the extra picks the Save-only layout; its Boolean value goes into
        // scanProduct.
        if (intent.hasExtra("ScannedProduct")) {
            scanProduct = (Boolean) intent.getSerializableExtra("ScannedProduct");
            btnSave.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            btnPrevious.setVisibility(View.GONE);
        } else {
            btnSave.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnPrevious.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The soft keyboard is forced open only when the device preferences report no physical
        // keyboard.
        if (!LinenAssistantApp.getDevicePreferences().isPhysicalKeyboard()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_count_products_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (disableActions) {
            final MenuItem item = menu.findItem(R.id.action_saveCount);
            final Drawable icon = item.getIcon();
            // mutate keeps the alpha change on this item's icon from reaching other users of the
            // same drawable state.
            icon.mutate().setAlpha(ProductsStockCountActivity.OPACITY_FACTOR);
            item.setIcon(icon);
            item.setEnabled(!disableActions);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_saveCount:
            // Recorded before the check so a Yes in the dialog can replay the save; returning
            // false leaves the count unsaved for now.
            screenAction = TOP_BAR_SAVE_BUTTON;
            if (isFilledQuantityMoreThanAllowed()) {
                return false;
            }
            actionSaveCount();
            return true;
        case R.id.action_cancelCount:
            // Cancel closes the screen without saving the current entry.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Helper method to save count record and close the screen
     */
    private void actionSaveCount() {
        saveCurrentRecord();
        finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back closes without saving and plays the right-slide animation.
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        case KeyEvent.KEYCODE_ENTER:
            // Enter does nothing of its own if the limit is exceeded; it saves and closes on the
            // last reachable product or in scan mode, otherwise it saves and moves on.
            screenAction = ENTER_KEY;
            if (isFilledQuantityMoreThanAllowed()) {
                return super.onKeyDown(keyCode, event);
            }
            if (findNextPosition() == customerProducts.size() || scanProduct) {
                actionSaveCount();
            } else {
                selectNext();
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds listeners for next,previous and save button
     */
    private void addListenersOnComponents() {
        btnPrevious.setOnClickListener(v -> {
            screenAction = PREVIOUS_BUTTON;
            if (isFilledQuantityMoreThanAllowed()) {
                return;
            }
            selectPrevious();
        });

        btnNext.setOnClickListener(v -> {
            screenAction = NEXT_BUTTON;
            if (isFilledQuantityMoreThanAllowed()) {
                return;
            }
            actionNext();
        });

        btnSave.setOnClickListener(v -> {
            screenAction = SAVE_BUTTON;
            if (isFilledQuantityMoreThanAllowed()) {
                return;
            }
            // btnSave only saves in scan mode, the only mode in which it is visible.
            if (scanProduct) {
                actionSaveCount();
            }
        });
    }

    /**
     * Helper method to decide whether to save (last position) or select the next product
     */
    private void actionNext() {
        // findNextPosition returns the list size when no reachable product follows, so Next then
        // works as Save, matching the Save caption set in enableDisableButtons.
        if (findNextPosition() == customerProducts.size()) {
            actionSaveCount();
        } else {
            selectNext();
        }
    }

    /**
     * Saves the current record and selects the next product in the list, if any
     */
    private void selectNext() {
        // Saving comes first, while position still points at the product being left.
        saveCurrentRecord();
        // Position only moves when a next product exists; for example, with 5 products at position
        // 3 and entry 4 skipped, findNextPosition gives 5 and position stays 3.
        if (findNextPosition() != customerProducts.size()) {
            position = findNextPosition();
        }
        // A product whose ordering method is not 2 opens the count screen, which finishes this
        // one; for 2, this screen is remapped and its buttons refreshed.
        if (customerProducts.get(position).getOrderingMethod() != 2) {
            goToCountProductsStockCount(customerProducts.get(position));
        } else {
            mapProductDescription(customerProducts.get(position));
            enableDisableButtons();
        }
    }

    /**
     * Select product from previous position if any
     */
    private void selectPrevious() {
        saveCurrentRecord();
        final int prevPosition = findPrevPosition();
        // -1 means no reachable product before the current one, so position is left unchanged.
        if (prevPosition != -1) {
            position = prevPosition;
        }
        if (customerProducts.get(position).getOrderingMethod() != 2) {
            goToCountProductsStockCount(customerProducts.get(position));
        } else {
            mapProductDescription(customerProducts.get(position));
            enableDisableButtons();
        }
    }

    /**
     * Maps product description to the screen texts
     *
     * @param cp CustomerProduct object from which description will be extracted
     */
    private void mapProductDescription(final CustomerProduct cp) {
        // Updating currentProduct matters because scan-mode saves find their list entry by
        // equality with it.
        currentProduct = cp;
        txtProductName.setText(cp.getProductDescription());
        txtSizeDescription.setText(cp.getSizeDescription());
        txtFinishingMethod.setText(cp.getFinMethodDescription());
        mapProductOrder(cp);
    }

    /**
     * Persist to DB the count record
     */
    private void saveCurrentRecord() {
        // By default the entry at position is updated; in scan mode the list element equal to
        // currentProduct is used, falling back to the position entry if none matches.
        CustomerProduct product = customerProducts.get(position);
        final Customer lastCustomer = LinenAssistantApp.getLastCustomer();
        if (scanProduct) {
            for (final CustomerProduct prod : customerProducts) {
                if (currentProduct.equals(prod)) {
                    product = prod;
                    break;
                }
            }
        }
        long qty = 0;
        try {
            // Any exception from the subclass, such as an empty or non-numeric entry, sends
            // control to the erase branch below.
            qty = getIntroducedOrderQty();
            if (qty > 0 && isLess()) {
                // With Less selected the quantity is stored negative, e.g. 3 entered becomes -3.
                qty = -qty;
            }
            // The extra/less flag is set when Extra or Less is chosen, or when the order choice
            // preference is 0.
            product.setExtralessYN(isExtra() || isLess() || LinenAssistantApp.getDevicePreferences().getOrderChoice() == 0);
        } catch (final Exception e) {
            // Erase branch: looks up the transaction for this customer, point, selected date at
            // midnight, product and type 2, and deletes it only if not yet exported.
            CountTransaction existingTransaction = null;
            try {
                existingTransaction = DatabaseHelper.getInstance()
                        .getCountTransactionDbManager()
                        .getCountTransactionForStockCount(lastCustomer, currentConsumptionPoint,
                                Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()), product,
                                (short) 2);
                if (existingTransaction != null && existingTransaction.getExportStatus() != CountTransaction.STATUS_EXPORTED) {
                    DatabaseHelper.getInstance().getCountTransactionDbManager().delete(existingTransaction);
                    final Customer customer = LinenAssistantApp.getLastCustomer();
                    // Deleting a stored transaction takes one off the customer's counter, undoing
                    // the increment made on create, and resets the product to uncounted with
                    // quantity 0.
                    customer.setLastCountTransactionNo(customer.getLastCountTransactionNo() - 1);
                    DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
                    product.setCounted(false);
                    product.setCurrentlyCounted(false);
                    product.setQuantity(0);
                }
            } catch (final SQLException ex) {
                LaLog.e(TAG, "Error when trying to retrieve count transaction for erase", ex);
            }
            // With no usable quantity nothing is written, whether or not a transaction was
            // deleted.
            return;
        }
        // The in-memory product is marked counted before the database work, so it stays marked
        // even if the write fails.
        product.setQuantity(qty);
        product.setCounted(true);
        product.setCountTimestamp(System.currentTimeMillis());
        product.setCurrentlyCounted(true);

        try {
            // An existing transaction with the same key is reused, so saving the same product
            // again updates it instead of adding a row.
            CountTransaction countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager()
                    .getCountTransactionForStockCount(lastCustomer, currentConsumptionPoint,
                            Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()), product,
                            (short) 2);

            if (isLess() && product.getQuantity() > 0) {
                product.setQuantity(-product.getQuantity());
            }
            if (countTransaction == null) {
                countTransaction = new CountTransaction();
            }

            countTransaction.setCustomer(lastCustomer);
            countTransaction.setConsumptionPoint(currentConsumptionPoint);
            countTransaction.setCustomerProductId(product.getCustomerProductId());
            countTransaction.setEnteredQuantity(product.getQuantity());
            countTransaction.setTransactionType((short) 2);
            countTransaction.setNormStockQty(product.getNormStockQty());

            // Standard delivery is overruled when the order choice preference is 1 or the subclass
            // reports a fixed quantity.
            final boolean isOverruleStandardDelivQty = LinenAssistantApp.getDevicePreferences().getOrderChoice() == 1 || isFixedQty();

            // With Nothing selected, standard delivery is stored as 0 and the overrule flag is
            // always Y.
            if (isNothing()) {
                countTransaction.setStandardDelivQty(0);
                countTransaction.setOverruleStandardDelQty("Y");
            } else {
                countTransaction.setStandardDelivQty(product.getStandardDeliveryQty());
                countTransaction.setOverruleStandardDelQty(isOverruleStandardDelivQty ? "Y" : "N");
            }
            countTransaction.setRequestedDelDate(Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()));
            countTransaction.setTransactionTimestamp(System.currentTimeMillis());
            // An id of 0 or less means the transaction is not stored yet: the customer's counter
            // grows by one and a row is created; otherwise the row is updated.
            if (countTransaction.getId() <= 0) {
                lastCustomer.setLastCountTransactionNo(lastCustomer.getLastCountTransactionNo() + 1);
                DatabaseHelper.getInstance().getCountTransactionDbManager().create(countTransaction);
            } else {
                DatabaseHelper.getInstance().getCountTransactionDbManager().update(countTransaction);
            }
            // The customer is written back on both paths, keeping the counter in the database.
            DatabaseHelper.getInstance().getCustomerDbManager().update(lastCustomer);
        } catch (final SQLException e) {
            // Database errors are only logged; the product keeps its counted flags.
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Helper method to enable/disable buttons depending on product position
     */
    private void enableDisableButtons() {
        // disable/enable previous button
        btnPrevious.setEnabled(findPrevPosition() != -1);
        // if last position set text of next button to Save and enable disable
        // according to the disableActions flag
        // else set text of button to next and enable next button
        if (findNextPosition() == customerProducts.size()) {
            btnNext.setText(getResources().getString(R.string.save));
            btnNext.setEnabled(!disableActions);
        } else {
            btnNext.setText(getResources().getString(R.string.btnNext));
            btnNext.setEnabled(true);
        }
        // Called at the end so subclasses can set their own buttons after the position-based ones.
        enableDisableExtraButton(); //implemented by subclasses
    }

    /**
     * Finds previous position in the customerProducts array
     *
     * @return the previous number by index on customerProducts array
     */
    private int findPrevPosition() {
        // Steps back over products that are uniquely coded Y, have an ordering method other than
        // 2, while multiread is on; returns -1 if none remain.
        int prevPosition = position;
        prevPosition--;
        // With multiread off the loop never runs and the result is position - 1; e.g. with
        // multiread on at position 4, entries 3 and 2 skipped, the result is 1.
        while ((prevPosition > -1) && customerProducts.get(prevPosition).isUniquelyCodedYN().equalsIgnoreCase("Y")
                && customerProducts.get(prevPosition).getOrderingMethod() != 2
                && LinenAssistantApp.getDevicePreferences().isMultiread()) {
            prevPosition--;
        }

        return prevPosition;
    }

    /**
     * Finds next position in the customerProducts array
     *
     * @return the next number by index on customerProducts array
     */
    private int findNextPosition() {
        // Same skip rule going forward; returns customerProducts.size() when no reachable product
        // follows.
        int nextPosition = position;
        nextPosition++;
        while ((nextPosition < customerProducts.size()) && customerProducts.get(nextPosition).isUniquelyCodedYN().equalsIgnoreCase("Y")
                && customerProducts.get(nextPosition).getOrderingMethod() != 2
                && LinenAssistantApp.getDevicePreferences().isMultiread()) {
            nextPosition++;
        }
        return nextPosition;
    }

    /**
     * Opens CountProductsStockCount activity
     *
     * @param customerProduct - CustomerProduct object
     */
    private void goToCountProductsStockCount(final CustomerProduct customerProduct) {
        final Intent intent = new Intent(this, CountProductsStockCountActivity.class);
        // Passes the same extra keys that getIntentData reads, so the count screen resumes with
        // the same position, schedule and disable flag.
        intent.putExtra("cp", customerProduct);
        intent.putExtra("ConsumptionPoint", currentConsumptionPoint);
        intent.putExtra("position", position);
        intent.putExtra("replenishmentSchedule", replenishmentSchedule);
        intent.putExtra("disableActions", disableActions);
        startActivity(intent);
        // This screen is finished so the next product's screen replaces it.
        finish();
    }

    /**
     * This function checks if the quantity typed on order can be used<br>
     *
     * @param s countedQty
     * @return 0 if ok<br>
     *         1 if is above maximum quantity<br>
     *         2 if is not number and different from &#039;-&#039;, or is negative
     *         while negative orders are not allowed
     */
    public int isOrderedQtyCorrect(final CharSequence s) {
        // Worked cases: "12345" gives 1; "-12" gives 2 unless the order choice is 0; "" gives 0;
        // "-" gives 0 only when the order choice is 0; "abc" gives 2.
        int returnData = 0;
        // maximum is 4 digits
        try {
            // parseInt accepts a leading sign; values beyond int range throw and so give 2.
            final int val = Integer.parseInt(s.toString());
            if (val >= 0) {
                if (s.toString().length() > 4) {
                    returnData = 1;
                }
            } else {
                // The minus sign counts toward the length, so five characters still allow four
                // digits; a negative value's 2 from the order choice replaces an earlier 1.
                if (s.toString().length() > 5) {
                    returnData = 1;
                }
                if (LinenAssistantApp.getDevicePreferences().getOrderChoice() != 0) {
                    returnData = 2;
                }
            }
        } catch (final NumberFormatException nfe) {
            if (!s.toString().equals("-") && !s.toString().equals("")) {
                returnData = 2;
            }
            if (s.toString().equals("-") && LinenAssistantApp.getDevicePreferences().getOrderChoice() != 0) {
                returnData = 2;
            }
        }
        return returnData;
    }

    /**
     * Helper method to show warning dialog if filled numbers are more that
     * allowed by maximum numbers
     */
    private boolean isFilledQuantityMoreThanAllowed() {
        // A user limit of 0 skips the check; 2 takes the customer's limit; any other value is the
        // limit itself.
        final int userMaxOrderQty = LinenAssistantApp.getLastLoggedInWebUser().getMaxOrderQty();
        long maxOrderQty = 0;
        if (userMaxOrderQty != 0) {
            if (userMaxOrderQty == 2) {
                final Customer customer = LinenAssistantApp.getLastCustomer();
                maxOrderQty = customer.getMaxOrderQty();
            } else {
                maxOrderQty = userMaxOrderQty;
            }
            // An effective limit of 0 also skips the check.
            if (maxOrderQty != 0) {
                final CustomerProduct product = customerProducts.get(position);
                // The per-day maximum comes from the consumption point product for the product at
                // position; no such record or a null day value means no limit.
                final ConsPointProduct consPointProd = DatabaseHelper.getInstance()
                        .getConsPointProductDbManager()
                        .getConsPointProductForCustomerProduct(currentConsumptionPoint.getConsumptionPointId(),
                                product.getCustomerProductId());

                if (consPointProd != null) {
                    final Long maxOrderQtyDsp = consPointProd
                            .getMaxOrderQuantityForDayNumber(Utils.getDayOfWeek(replenishmentSchedule.getSelectedDate()));
                    if (maxOrderQtyDsp != null) {
                        long transactionQty = 0;
                        try {
                            // An entry that cannot be parsed counts as 0 here, so it never exceeds
                            // the limit.
                            transactionQty = getIntroducedOrderQty();
                        } catch (final NumberFormatException nfe) {
                            // ignore
                        }
                        // Only strictly larger entries trigger the dialog; e.g. a day maximum of
                        // 10 with 12 entered opens it and returns true, blocking the caller's
                        // action.
                        if (maxOrderQtyDsp < transactionQty) {
                            showMaxOrderQuantityQuestion(maxOrderQtyDsp, product);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Helper method to show appropriate warning dialog depending on how is set
     * WebUser property
     *
     * @param maxOrderQty - maximum order quantity
     * @param product     - CustomerProduct object
     */
    private void showMaxOrderQuantityQuestion(final Long maxOrderQty, final CustomerProduct product) {
        // The user's max-order-warning setting picks the dialog: 2 shows a plain message, anything
        // else a yes/no question.
        final boolean showPopup = LinenAssistantApp.getLastLoggedInWebUser().getMaxOrderWarning() == 2;

        final FragmentManager fm = getFragmentManager();
        if (showPopup) {
            final SimpleMessageDialog dialog = new SimpleMessageDialog();
            final Bundle b = new Bundle();
            b.putString("PARAM_TITLE", getString(R.string.titleError));
            b.putString("PARAM_MESSAGE", getString(R.string.maxOrderQuantityError, maxOrderQty, product.getProductCode(), product.getProductDescription()));
            dialog.setArguments(b);
            dialog.show(fm, "");
            // In this branch the entry is replaced by the maximum at once and the blocked action
            // does not run now.
            setOrderedQuantityValue(maxOrderQty);
        } else {
            final QuestionYesNoDialog dialog = new QuestionYesNoDialog();
            final Bundle b = new Bundle();
            b.putString("PARAM_TITLE", getString(R.string.titleQuestion));
            b.putString("PARAM_SECOND_BTN_MSG", getString(R.string.btnNo));
            b.putString("PARAM_FIRST_BTN_MSG", getString(R.string.btnYes));
            b.putString("PARAM_MESSAGE",
                    getString(R.string.maxOrderQuantityQuestion, maxOrderQty, product.getProductCode(), product.getProductDescription()));
            dialog.setArguments(b);
            dialog.show(fm, "");
        }
    }

    /**
     * Handler for no in the question dialog
     */
    @Override
    public void actionNo() {
        // No clears the entry by passing null to the subclass and drops the pending action.
        setOrderedQuantityValue(null);
        screenAction = NO_ACTION;
    }

    /**
     * Handler for yes in the question dialog
     */
    @Override
    public void actionYes() {
        // Yes replays the recorded action without repeating the limit check, so the quantity above
        // the maximum is saved.
        switch (screenAction) {
        case TOP_BAR_SAVE_BUTTON:
            actionSaveCount();
            break;
        case PREVIOUS_BUTTON:
            selectPrevious();
            break;
        case NEXT_BUTTON:
            actionNext();
            break;
        case SAVE_BUTTON:
            if (scanProduct) {
                actionSaveCount();
            }
            break;
        case ENTER_KEY:
            // Same rule as the Enter key in onKeyDown.
            if ((findNextPosition() == customerProducts.size() || scanProduct)) {
                actionSaveCount();
            } else {
                selectNext();
            }
            break;
        default:
            break;
        }
        // Reset so a later Yes cannot replay a stale action.
        screenAction = NO_ACTION;
    }

    /**
     * May throw: a NumberFormatException is ignored by the limit check, and any exception makes
     * saveCurrentRecord erase the stored entry.
     */
    public abstract long getIntroducedOrderQty();

    /**
     * The Extra, Less, Nothing and fixed-quantity flags are read by saveCurrentRecord to set the
     * sign, the extra/less flag and the standard delivery values.
     */
    public abstract boolean isExtra();

    public abstract boolean isLess();

    public abstract boolean isNothing();

    public abstract boolean isFixedQty();

    /**
     * Called from onCreate after the views and data are loaded, as are setEditOrderListener,
     * addListenersOnExtraButtons and makeRelativeLayoutVisible.
     */
    public abstract void setOrderOptionsVisibility();

    public abstract void setEditOrderListener();

    public abstract void addListenersOnExtraButtons();

    public abstract void makeRelativeLayoutVisible();

    /**
     * Receives the day maximum when the message dialog is shown, or null when the user answers No.
     */
    public abstract void setOrderedQuantityValue(Long maxOrderQtyDsp);

    public abstract void enableDisableExtraButton();

    /**
     * Called by mapProductDescription whenever the shown product changes, including once in
     * onCreate.
     */
    public abstract void mapProductOrder(CustomerProduct product);

    /**
     * Called from initStandardViewAndData after both order layouts are found and before the
     * buttons are.
     */
    public abstract void initOrderLayout();
}
