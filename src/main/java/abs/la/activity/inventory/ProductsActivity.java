/*
 * Shows the products of one consumption point, taken from the launching intent, and turns RFID tag
 * reads into per-product quantities while letting the user count bulk items on a separate screen.
 * Each read enters through findAndRefreshProductCount(epc). It does a database lookup and then, on
 * the UI thread, hands the read to addNewProduct, addNewFoundProduct or addDummyProduct. Those
 * methods change the shared products list under the inherited semaphore sem and queue
 * ScanTransaction records in scannedProducts. The list is also cached in LinenAssistantApp. The
 * menu and back key end in saving (optionally with zero-quantity transactions), discarding this
 * session's counts and scans, or opening stock rotation.
 */
package abs.la.activity.inventory;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothInventoryAndCountActivity;
import abs.la.activity.adapters.ProductsAdapter;
import abs.la.activity.stockrotation.StockRotationCheckActivity;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ScanTransaction;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.QuestionYesNoCancelDialog;
import abs.la.dialogs.QuestionYesNoDialog;
import abs.la.reading.UIContainer;
import abs.la.util.CustomToast;
import abs.la.util.ProductsUtil;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Implements two dialog listeners: the QYNC callbacks answer the mark-department-as-done question,
 * and actionYes/actionNo answer the discard question.
 */
public class ProductsActivity extends BluetoothInventoryAndCountActivity implements QuestionYesNoCancelDialog.QuestionYesNoCancelDialogListener, QuestionYesNoDialog.QuestionYesNoDialogListener {
    private static final String TAG = ProductsActivity.class.getName();

    private ListView listView;
    private List<CustomerProduct> products;
    private ProductsAdapter productsAdapter;

    private TextView txtDepartmentName;
    private TextView txtConsumptionPointName;

    /**
     * Latches to true, either from the database in onPrepareOptionsMenu or when a queued scan
     * carries a day count; nothing in this class sets it back to false.
     */
    private boolean isStockRotationMenuItemEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViewAndData sets currentConsumptionPoint, which refreshData needs
        // to load products, and setActivityTitle reads the adapter that refreshData creates. Any
        // exception is only logged, which can leave the screen partly initialised.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_products);

            initViewAndData();

            initListeners();

            refreshData();

            setActivityTitle();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start ProductsActivity", e);
        } finally {
            LaLog.d(TAG, "Started ProductsActivity", null);
        }
    }

    @Override
    protected void refreshData() {
        // scannedQty is an inherited counter; this override adds the on-screen count to the list
        // refresh every handler calls.
        txtnoOfProductsScanned.setText(String.valueOf(scannedQty));
        refreshListData();
    }

    private void initViewAndData() {
        listView = findViewById(R.id.listProducts);
        txtDepartmentName = findViewById(R.id.departmentName);

        txtConsumptionPointName = findViewById(R.id.consumptionPointName);

        connectivityIndicator = findViewById(R.id.conectivityIndicator);

        txtWorkingIndicator = findViewById(R.id.workingIndicator);

        txtnoOfProductsScanned = findViewById(R.id.noOfProductsScanned);

        layoutMBA5 = findViewById(R.id.layoutMBA5);

        txtMBA5Status = findViewById(R.id.txtMBA5Status);

        initEmbiVentoryButtonLayout();

        // The ORCA50 reader hides the connectivity indicator. ORCA50 and MBA5 show the scanned
        // count even without Bluetooth.
        connectivityIndicator.setVisibility(
                (LinenAssistantApp.getDevicePreferences().isMultiread() &&
                        mBluetoothAdapter.isEnabled() &&
                        LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_ORCA50) ? View.VISIBLE : View.GONE);
        // The working indicator depends only on multiread and Bluetooth being enabled, not on the
        // reader type.
        txtWorkingIndicator.setVisibility(((LinenAssistantApp.getDevicePreferences().isMultiread() && mBluetoothAdapter.isEnabled())) ? View.VISIBLE : View.GONE);
        txtnoOfProductsScanned.setVisibility(((LinenAssistantApp.getDevicePreferences().isMultiread() && (mBluetoothAdapter.isEnabled() || LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == UHF_READER_ORCA50 ||
                LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == UHF_READER_MBA5))) ? View.VISIBLE : View.GONE);

        if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
            // Warns only when multiread is on, Bluetooth is off and the reader is neither ORCA50
            // nor MBA5, since those two can read without Bluetooth.
            if (!mBluetoothAdapter.isEnabled() && !(LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == UHF_READER_ORCA50 ||
                    LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == UHF_READER_MBA5)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgBluetooth), Toast.LENGTH_LONG).show();
            }
        }

        // The caller must supply the consumption point under the "CP" extra; without it the next
        // line throws and onCreate only logs the failure.
        currentConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("CP");
        txtDepartmentName.setText(currentConsumptionPoint.getDepartmentName());
        txtConsumptionPointName.setText(currentConsumptionPoint.getConsPointName());

        // With an MBA reader the indicator switches to the RFID icon and the MBA5 status layout is
        // shown.
        if (isMBAReaderInUse()) {
            connectivityIndicator.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_rfid));
            layoutMBA5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each later check overrides the title set earlier: if both helper checks succeed the scan
     * title wins, and a device without multiread always gets the count title.
     */
    private void setActivityTitle() {
        setTitle(getResources().getString(R.string.titleScanAndCountProducts));

        if (ProductsUtil.areOnlyCounts(productsAdapter.getCustomerProductsList())) {
            setTitle(getResources().getString(R.string.titleCountProducts));
        }
        if (ProductsUtil.areOnlyScans(productsAdapter.getCustomerProductsList())) {
            setTitle(getResources().getString(R.string.titleScanProducts));
        }
        if (!LinenAssistantApp.getDevicePreferences().isMultiread()) {
            setTitle(getResources().getString(R.string.titleCountProducts));
        }
    }

    private void initListeners() {

        listView.setOnItemClickListener((AdapterView<?> adapter, View view, int position, long id) -> {
            CustomerProduct customerProduct = productsAdapter.getItem(position);
            // Opens the count screen only for products that are not uniquely coded and are not
            // copies; on a device without multiread every row can be counted by hand.
            if ((customerProduct.isUniquelyCodedYN().equalsIgnoreCase("N") && (!customerProduct.isCopy())) || !LinenAssistantApp.getDevicePreferences().isMultiread()) {
                selectProductForCount(customerProduct, position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_products_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem menuItemStockRotation = menu.findItem(R.id.action_stockInfo);
        // The stock rotation item is shown only when the last customer's last download included
        // days.
        menuItemStockRotation.setVisible(LinenAssistantApp.getLastCustomer().isLastDownloadWithDaysYN());

        if (menuItemStockRotation.isVisible()) {
            // The database is queried only while the flag is still false, so once scans with days
            // exist no further queries run.
            if (!isStockRotationMenuItemEnabled) {
                isStockRotationMenuItemEnabled = DatabaseHelper.getInstance().getScanTransactionDbManager().existsAnyScanTransactionForCp(LinenAssistantApp.getLastSelectedConsumptionPoint().getConsumptionPointId(), 1);
            }
            if (!isStockRotationMenuItemEnabled) {
                // mutate() keeps the alpha change from affecting other users of the same drawable;
                // an alpha of 95 out of 255 dims the icon of the disabled item.
                Drawable drawable = menuItemStockRotation.getIcon();
                drawable.mutate().setAlpha(95);
                menuItemStockRotation.setIcon(drawable);
            }

            menuItemStockRotation.setEnabled(isStockRotationMenuItemEnabled);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action is refused while tag reads are still waiting to be processed, so a
        // save or discard cannot race the scan handlers.
        if (scannedUIs.size() > 0) {
            CustomToast.showLong(ProductsActivity.this, getResources().getString(R.string.msgReadingOrProcessingInProgress));
            return false;
        }

        // Reading is stopped before any action is handled, including ones passed to the
        // superclass.
        stopInventoryReadingWithMBA();

        switch (item.getItemId()) {
            case R.id.action_stockInfo: {
                Intent intent = new Intent(ProductsActivity.this, StockRotationCheckActivity.class);
                intent.putExtra("CP", currentConsumptionPoint);
                startActivity(intent);
                return true;
            }
            case R.id.action_saveCount: {
                // Saving asks for confirmation only when some product still has quantity 0 and no
                // count; otherwise it returns at once with result state 2.
                if (!isCompleted()) {
                    askMarkDepartmentAsDone();
                } else {
                    returnToDepartmentSelection(2L);
                }
                return true;
            }
            case R.id.action_cancelCount: {
                discardScansAndCounts();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void discardScansAndCounts() {
        // Asks only when something was counted or scanned on this visit and actions are not
        // disabled; otherwise it leaves without changing the department status.
        if (areCountsDone() && !disableActions) {
            askDiscardScansAndCounts();
        } else {
            returnToDepartmentSelectionNoStatusUpdate();
        }
    }


    private void refreshListData() {
        try {
            // The product list is cached in the app, and the database is read only when no list is
            // cached; a recreated screen takes the cached list. Leaving the screen clears the cache
            // so the next open reloads it.
            if (LinenAssistantApp.getLastSelectedCustomerProducts() == null) {
                products = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForDepartment(currentConsumptionPoint);
                LinenAssistantApp.setLastSelectedCustomerProducts(products);
            } else {
                products = LinenAssistantApp.getLastSelectedCustomerProducts();
            }
            // The list is sorted on every refresh, so the position passed to the count screen
            // matches the current order.
            sortProductList(products, false);

            // The adapter is built once around the list, and the scan handlers then change that
            // list in place, so later refreshes only need to notify it.
            if (productsAdapter == null) {
                productsAdapter = new ProductsAdapter(this, products);
                listView.setAdapter(productsAdapter);
            } else {
                productsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
    }


    /**
     * The count screen reads its data from the "cp", "ConsumptionPoint" and "position" extras.
     */
    private void selectProductForCount(CustomerProduct product, int selectedPosition) {
        Intent intent = new Intent(this, CountProductActivity.class);
        intent.putExtra("cp", product);
        intent.putExtra("ConsumptionPoint", currentConsumptionPoint);
        intent.putExtra("position", selectedPosition);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void returnToDepartmentSelection(long resultState) {
        try {
            // Passes transaction type 1, the same type getCurrentTransactionType returns for this
            // screen.
            ProductsUtil.returnToDepartmentSelection(this, resultState, 1, currentConsumptionPoint, null, false);
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }
    }

    /**
     * The database lookup runs on the calling thread, and all list changes are posted to the UI
     * thread. An EPC that already has a type-1 scan transaction is re-applied with that
     * transaction's source consumption point. A known product id goes to addNewFoundProduct, and
     * an EPC with no product id becomes a dummy product.
     */
    private void findAndRefreshProductCount(final Long productId, final String epc, final Integer nrOfDays) {
        try {
            final ScanTransaction scanTransaction = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransaction(epc, getCurrentTransactionType());
            if (scanTransaction != null) {
                runOnUiThread(() -> addNewProduct(scanTransaction, (scanTransaction.getConsumptionPoint() != null ? scanTransaction.getConsumptionPoint().getConsumptionPointId() : null)));
                return;
            }
            if (productId != null) {
                runOnUiThread(() -> addNewFoundProduct(productId, epc, nrOfDays));
            } else {
                runOnUiThread(() -> addDummyProduct(epc, nrOfDays));
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
    }

    private void addNewProduct(ScanTransaction scanTransaction, Long sourceConsumptionPointId) {
        try {
            sem.acquire();
            if (firstItemTimestamp == -1) {
                firstItemTimestamp = System.currentTimeMillis();
            }

            // Negative product ids are normalised to minus the current customer id. For example,
            // with customer 42 an id of -7 becomes -42, while -42 or any positive id is left
            // unchanged.
            if (scanTransaction.getCustomerProductId() < 0 && scanTransaction.getCustomerProductId() != -LinenAssistantApp.getLastCustomer().getCustomerId()) {
                scanTransaction.setCustomerProductId(-LinenAssistantApp.getLastCustomer().getCustomerId());
            }

            // The transaction is written to the database before the in-memory quantity is changed.
            ProductsUtil.executeDbOperationInTransaction(scanTransaction, 1, currentConsumptionPoint, null);

            ProductsUtil.setProductQuantity(scanTransaction, products, sourceConsumptionPointId, currentConsumptionPoint, null);
            refreshData();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        } finally {
            sem.release();
        }
    }

    /**
     * createDummyProduct may return null; then no scan record is queued, but the display is still
     * refreshed.
     */
    private void addDummyProduct(final String epc, final Integer nrOfDays) {
        try {
            sem.acquire();
            CustomerProduct dummyCustomerProduct = ProductsUtil.createDummyProduct(products, productsAdapter);
            if (dummyCustomerProduct != null) {
                addScanTransactionRecord(dummyCustomerProduct.getCustomerProductId(), epc, nrOfDays);
            }
            refreshData();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        } finally {
            sem.release();
        }
    }

    private void addNewFoundProduct(Long productId, String epc, Integer nrOfDays) {
        try {
            sem.acquire();
            boolean codeFound = false;
            // set once the quantity must not be incremented on the matched product
            boolean skipIncrement = false;

            // For a product that is not uniquely coded or not on-site inventory, the first scan
            // creates a copy that carries quantity+1 and the scan record, and the original stays
            // unchanged. Later scans pass the original and increment only the copy. For example, a
            // copy at 3 goes to 4 exactly once, because skipIncrement blocks the second increment
            // below.
            for (CustomerProduct product : products) {
                if (product.getCustomerProductId() == productId) {
                    if (("N".equalsIgnoreCase(product.isUniquelyCodedYN())) || "N".equalsIgnoreCase(product.isOnSiteInventory())) {
                        if (product.isCopy()) {
                            product.setQuantity(product.getQuantity() + 1);
                        } else if (!product.isAlreadyCopied()) {
                            CustomerProduct productCopy = product.copyCustomerProduct();
                            productCopy.setScanned(true);
                            productCopy.setCurrentlyScanned(true);
                            productCopy.setQuantity(product.getQuantity() + 1);
                            productCopy.setAdded(true);
                            products.add(productCopy);
                            addScanTransactionRecord(productCopy.getCustomerProductId(), epc, nrOfDays);
                            codeFound = true;
                            break;
                        } else {
                            // The original was already copied, so the loop goes on to find the
                            // copy with the same id and increment that instead.
                            continue;
                        }
                        skipIncrement = true;
                    }
                    // Uniquely coded on-site products reach this point with skipIncrement false
                    // and are incremented in place.
                    if (!skipIncrement) {
                        product.setQuantity(product.getQuantity() + 1);
                    }

                    product.setCurrentlyScanned(true);

                    // notifyAll wakes any thread waiting on the scannedProducts monitor after the
                    // new record is queued.
                    synchronized (scannedProducts) {
                        addScanTransactionRecord(product.getCustomerProductId(), epc, nrOfDays);
                        scannedProducts.notifyAll();
                    }
                    codeFound = true;
                    break;
                }
            }
            // The product is not in the list yet, so it is loaded from the database, given
            // quantity+1 and marked as a copy. Later scans of the same id then match it in the
            // loop above. contains() relies on CustomerProduct equality to avoid adding it twice.
            if (!codeFound) {
                CustomerProduct product = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForId(productId);
                if (product != null) {
                    product.setScanned(true);
                    product.setCurrentlyScanned(true);
                    product.setQuantity(product.getQuantity() + 1);
                    product.setCopy(true);
                    product.setAdded(true);
                    if (!products.contains(product)) {
                        products.add(product);
                    }
                    refreshData();
                    addScanTransactionRecord(product.getCustomerProductId(), epc, nrOfDays);
                }
            }
            refreshData();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        } finally {
            sem.release();
        }
    }

    /**
     * Each record shares the timestamp of the session's first item. The record is only queued in
     * scannedProducts here, not saved.
     */
    private void addScanTransactionRecord(long customerProductId, String epc, Integer nrOfDays) {
        if (firstItemTimestamp == -1) {
            firstItemTimestamp = System.currentTimeMillis();
        }

        ScanTransaction scanTransaction = ProductsUtil.getScanTransaction(1, customerProductId, epc, currentConsumptionPoint, firstItemTimestamp);
        scanTransaction.setDays(nrOfDays);

        // A day count on a scan enables the stock rotation item, and invalidateOptionsMenu makes
        // onPrepareOptionsMenu run again to redraw it.
        if (nrOfDays != null && !isStockRotationMenuItemEnabled) {
            isStockRotationMenuItemEnabled = true;
            invalidateOptionsMenu();
        }

        this.scannedProducts.add(scanTransaction);
    }


    @Override
    protected void findAndRefreshProductCount(final String epc) {
        // Both the product id and the day count come from the UIContainer singleton for this EPC;
        // either may be null, which the overload routes on.
        findAndRefreshProductCount(UIContainer.getInstance().getProduct(epc), epc, UIContainer.getInstance().getNrOfDays(epc));
    }

    /**
     * Yes creates zero-quantity transactions for the products and then returns with state 2; the
     * return still happens if creating them failed, since the exception is only logged.
     */
    @Override
    public void actionYesQYNC() {
        try {
            sem.acquire();

            ProductsUtil.createQuantityZeroTransactions(products, 1, currentConsumptionPoint, null);
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        } finally {
            sem.release();
        }
        returnToDepartmentSelection(2L);
    }

    @Override
    public void actionNoQYNC() {
        // No returns with RESULT_FIRST_USER and writes no zero-quantity transactions.
        returnToDepartmentSelection(RESULT_FIRST_USER);
    }

    /**
     * Cancel leaves the user on this screen with nothing changed.
     */
    @Override
    public void actionCancelQYNC() {

    }

    /**
     * Returning inside the try still runs the finally block, so the semaphore is always released;
     * an exception is logged and counts as nothing done.
     */
    protected boolean areCountsDone() {
        try {
            sem.acquire();
            for (CustomerProduct product : products) {
                if (product.isCurrentlyCounted() || product.isCurrentlyScanned()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        } finally {
            sem.release();
        }
        return false;
    }

    protected void returnToDepartmentSelectionNoStatusUpdate() {
        // Clearing the cached list makes the next opening of this screen reload products from the
        // database.
        LinenAssistantApp.setLastSelectedCustomerProducts(null);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * The activity itself implements the listener whose QYNC methods handle the answer.
     */
    protected void askMarkDepartmentAsDone() {
        FragmentManager fm = getFragmentManager();
        QuestionYesNoCancelDialog questionYesNoQYNC = new QuestionYesNoCancelDialog();
        String message = getString(R.string.msgMarkDepartment);
        Bundle args = new Bundle();
        args.putString("PARAM_TITLE", getString(R.string.titleWarning));
        args.putString("PARAM_MESSAGE", message);

        questionYesNoQYNC.setArguments(args);
        questionYesNoQYNC.show(fm, "");
    }

    protected void askDiscardScansAndCounts() {
        FragmentManager fm = getFragmentManager();
        QuestionYesNoDialog questionYesNo = new QuestionYesNoDialog();
        String message = getString(R.string.msgDiscardScansAndCounts);
        Bundle args = new Bundle();
        args.putString("PARAM_TITLE", getString(R.string.titleWarning));
        args.putString("PARAM_MESSAGE", message);

        questionYesNo.setArguments(args);
        questionYesNo.show(fm, "");
    }

    /**
     * Runs inside an ORMLite database transaction. For each product counted or scanned on this
     * visit it deletes that product's count transactions at this consumption point. Each counted
     * product lowers the customer's last count transaction number by one, so two counted products
     * take 10 to 8. Scanned products also lose their scan transactions, and the customer's scan
     * number is recomputed. The screen is then closed without a status update.
     */
    @Override
    public void actionYes() {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
                try {
                    sem.acquire();
                    Customer lastCustomer = LinenAssistantApp.getLastCustomer();
                    for (CustomerProduct product : products) {
                        if (product.isCurrentlyCounted() || product.isCurrentlyScanned()) {
                            DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransactions(currentConsumptionPoint, product);

                            if (product.isCurrentlyCounted()) {
                                lastCustomer.setLastCountTransactionNo(lastCustomer.getLastCountTransactionNo() - 1);
                                DatabaseHelper.getInstance().getCustomerDbManager().update(lastCustomer);
                            }
                        }

                        if (product.isCurrentlyScanned()) {
                            DatabaseHelper.getInstance().getScanTransactionDbManager().deleteScanTransactions(currentConsumptionPoint, product);

                            ProductsUtil.updateCustomerWithScanTransactionNumber();
                        }
                    }
                    returnToDepartmentSelectionNoStatusUpdate();
                } catch (Exception e) {
                    LaLog.e(TAG, e.getMessage(), e);
                } finally {
                    sem.release();
                }
                return null;
            });
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }
    }

    @Override
    public void actionNo() {

    }

    /**
     * Returns false as soon as any product has quantity 0 and no count. For quantities [3, 0] with
     * the second uncounted, it returns false and saving asks first. An exception is logged and
     * treated as complete.
     */
    protected boolean isCompleted() {
        try {
            sem.acquire();
            for (CustomerProduct product : products) {
                if (product.getQuantity() == 0 && !product.isCounted()) {
                    return false;
                }
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
            return true;
        } finally {
            sem.release();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and behaves like the cancel action after stopping the reader, but
        // without the menu's check for pending reads.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopInventoryReadingWithMBA();
            discardScansAndCounts();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Type 1 selects this screen's scan transactions in the EPC lookup and in the ProductsUtil
     * calls above.
     */
    @Override
    public int getCurrentTransactionType() {
        return 1;
    }

}
