/*
 * Runs a stock count for one consumption point and replenishment date: it lists the point's
 * products, opens a count or order screen for the chosen product, takes RFID reads and typed or
 * scanned product codes, lets the user drag products into a new order, and closes with a mark-done
 * or discard question. Reads arrive through findAndRefreshProductCount, are posted to the UI
 * thread, and change the shared products list under the inherited semaphore sem. Each such read
 * also queues a ScanTransaction in scannedProducts. The product list is cached app-wide between
 * this screen and its child screens, and that cache is cleared only when leaving without a status
 * update.
 */
package abs.la.activity.stockcount;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothDeviceActivity;
import abs.la.activity.BluetoothInventoryAndCountActivity;
import abs.la.activity.SettingsActivity;
import abs.la.activity.adapters.ProductsStockCountAdapter;
import abs.la.activity.adapters.draganddrop.DropListener;
import abs.la.activity.adapters.draganddrop.DynamicRecyclingView;
import abs.la.activity.adapters.draganddrop.HoverOperation;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.QuestionYesNoCancelDialog;
import abs.la.dialogs.QuestionYesNoDialog;
import abs.la.reading.UIContainer;
import abs.la.util.CustomToast;
import abs.la.util.ProductsUtil;
import abs.la.util.Utils;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.misc.TransactionManager;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The two listener interfaces receive the dialog answers. The yes/no/cancel callbacks answer the
 * mark-department-done question from Save, and the yes/no callbacks answer the discard question
 * from Cancel or Back.
 */
public class ProductsStockCountActivity extends BluetoothInventoryAndCountActivity implements
        QuestionYesNoCancelDialog.QuestionYesNoCancelDialogListener, QuestionYesNoDialog.QuestionYesNoDialogListener {

    private static final String TAG = ProductsStockCountActivity.class.getName();

    /**
     * Alpha on Drawable's 0 to 255 scale, used to dim the save and change-sequence icons when they
     * are disabled.
     */
    public static final int OPACITY_FACTOR = 70;

    private DynamicRecyclingView listView;
    private TextView txtDepartmentName;
    private TextView txtConsumptionPointName;
    private TextView txtCurrentSelectedDate;

    private ProductsStockCountAdapter productsAdapter;
    private List<CustomerProduct> products;
    private TextView txtScanProduct;
    private EditText editScanProdFMSize;
    private View dividerScanProduct;
    private MenuItem miChangeSequence;
    private MenuItem miSave;
    private MenuItem miCancel;

	/**
	 * Fires after a drag-and-drop reorder and stores the new order; it is registered only when
	 * product sequence changes are allowed.
	 */
	private DropListener mDropListener = () -> saveProductSequenceChangeTransaction();

    /**
     * Barcodes already handled by this activity instance; a repeat read of the same tag is
     * dropped. The list starts empty in each new instance.
     */
    private List<String> scannedInThisSession = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before listeners are attached, and
        // refreshProductsListView returns at once here because products is still null. refreshData
        // then loads the list and creates the adapter that setActivityTitle reads. Any exception
        // is only logged, and the finally block logs "Started" even after a failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_products_stock_count);
            initViewAndData();
            initListeners();
            refreshProductsListView();
            refreshData();
            setActivityTitle();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start ProductsStockCountActivity", e);
        } finally {
            LaLog.d(TAG, "Started ProductsStockCountActivity", null);
        }
    }

    /**
     * The first chain picks a title from the preferences and from the coding flags of the
     * adapter's rows. Without multiread the second block overrides it, so scan-product mode with
     * multiread off ends up showing titleScanProducts rather than titleScanProductToCount.
     */
    private void setActivityTitle() {
        if (LinenAssistantApp.getDevicePreferences().isScanProductFmSize()) {
            setTitle(getResources().getString(R.string.titleScanProductToCount));
        } else if (areOnlyCounts() || (LinenAssistantApp.getDevicePreferences().isMultiread() && !LinenAssistantApp.getDevicePreferences().isStockCountScan())) {
            setTitle(getResources().getString(R.string.titleCountProducts));
        } else if (areOnlyScans()) {
            setTitle(getResources().getString(R.string.titleScanProducts));
        } else {
            setTitle(getResources().getString(R.string.titleScanAndCountProducts));
        }
        if (!LinenAssistantApp.getDevicePreferences().isMultiread()) {
            if (LinenAssistantApp.getDevicePreferences().isScanProductFmSize()) {
                setTitle(getResources().getString(R.string.titleScanProducts));
            } else {
                setTitle(getResources().getString(R.string.titleCountProducts));
            }
        }
    }

    /**
     * Expects the "CP" and "replenishmentSchedule" extras, since both are dereferenced at once.
     * Several of the views found here are fields of the base class. disableActions is set when the
     * progress status is 3 or 4; it dims Save and is passed on to every child screen.
     */
    private void initViewAndData() {
        listView = findViewById(R.id.listProducts);
        txtDepartmentName = findViewById(R.id.departmentName);
        txtConsumptionPointName = findViewById(R.id.consumptionPointName);
        connectivityIndicator = findViewById(R.id.conectivityIndicator);
        txtCurrentSelectedDate = findViewById(R.id.currentSelectedDate);
        txtWorkingIndicator = findViewById(R.id.workingIndicator);
        txtnoOfProductsScanned = findViewById(R.id.noOfProductsScanned);
        txtScanProduct = findViewById(R.id.txtScanProduct);
        editScanProdFMSize = findViewById(R.id.txtIDCodeScanProduct);
        dividerScanProduct = findViewById(R.id.divider2);
        layoutMBA5 = findViewById(R.id.layoutMBA5);
        txtMBA5Status = findViewById(R.id.txtMBA5Status);
        initEmbiVentoryButtonLayout();
        setViewVisibility();
        Intent intent = getIntent();
        currentConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("CP");
        replenishmentSchedule = (ReplenishmentSchedule) intent.getSerializableExtra("replenishmentSchedule");
        disableActions = currentConsumptionPoint.getProgressStatus() == 4L ||
                currentConsumptionPoint.getProgressStatus() == 3L;
        txtDepartmentName.setText(currentConsumptionPoint.getDepartmentName());
        txtConsumptionPointName.setText(currentConsumptionPoint.getConsPointName());
        txtCurrentSelectedDate.setText(Utils.getDayMonthAndYear(replenishmentSchedule.getSelectedDate()));
        // The ORCA50 and MBA5 readers are excluded from the Bluetooth-off warning.
        if (LinenAssistantApp.getDevicePreferences().isMultiread() && !mBluetoothAdapter.isEnabled()
                && LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_ORCA50
                && LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_MBA5
                && LinenAssistantApp.getDevicePreferences().isStockCountScan()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgBluetooth), Toast.LENGTH_LONG).show();
        }
		// With an MBA reader the connectivity icon becomes the RFID icon and the MBA5 status row
		// is shown.
		if (isMBAReaderInUse()) {
			connectivityIndicator.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_rfid));
			layoutMBA5.setVisibility(View.VISIBLE);
		}
    }

    private void setViewVisibility() {
        // The product-code entry row appears only in scan-product mode, and it takes focus so that
        // scanner input lands in it.
        if (LinenAssistantApp.getDevicePreferences().isScanProductFmSize()) {
            txtScanProduct.setVisibility(View.VISIBLE);
            editScanProdFMSize.setVisibility(View.VISIBLE);
            dividerScanProduct.setVisibility(View.VISIBLE);
            editScanProdFMSize.requestFocus();
        } else {
            txtScanProduct.setVisibility(View.GONE);
            editScanProdFMSize.setVisibility(View.GONE);
            dividerScanProduct.setVisibility(View.GONE);
        }
        // The connectivity indicator needs multiread, Bluetooth enabled and stock-count scanning,
        // and it stays hidden for the ORCA50 reader.
        connectivityIndicator.setVisibility(isMultiReadAndStockCountScan() && LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_ORCA50 ? View.VISIBLE : View.GONE);
        txtWorkingIndicator.setVisibility(isMultiReadAndStockCountScan() ? View.VISIBLE : View.GONE);
        // The scanned counter is shown only with multiread and stock-count scanning on, and with
        // Bluetooth enabled or an ORCA50 or MBA5 reader.
        txtnoOfProductsScanned.setVisibility(!LinenAssistantApp.getDevicePreferences().isMultiread()
                || (!mBluetoothAdapter.isEnabled() && LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_ORCA50 && LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() != UHF_READER_MBA5)
                || !LinenAssistantApp.getDevicePreferences().isStockCountScan() ? View.GONE : View.VISIBLE);
    }

    /**
     * All three conditions must hold. Bluetooth must be on even for ORCA50 or MBA5 readers, unlike
     * the scanned-counter condition above.
     */
    private boolean isMultiReadAndStockCountScan() {
        return LinenAssistantApp.getDevicePreferences().isMultiread() && mBluetoothAdapter.isEnabled() && LinenAssistantApp.getDevicePreferences().isStockCountScan();
    }

    private void initListeners() {
        if (LinenAssistantApp.getDevicePreferences().isProductSequenceChangesAllowed()) {
            listView.setDropListener(mDropListener);
        }
        // Taps are ignored in sort mode so that reordering never opens a screen. Ordering method 2
        // always opens the order screen.
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (sortMode) {
                return;
            }
            CustomerProduct cp = productsAdapter.getItem(position);
            if (cp.getOrderingMethod() == 2) {
                selectProductForOrder(cp, position);
            } else {
                // A uniquely coded ("Y") row or a copy row opens no screen while both multiread
                // and stock-count scanning are on, because such rows get their quantity from
                // reads. Example: "Y" with both preferences on makes all three operands false, so
                // nothing happens.
                if (!("Y".equalsIgnoreCase(cp.isUniquelyCodedYN()) || cp.isCopy())
                        || !LinenAssistantApp.getDevicePreferences().isMultiread() || !LinenAssistantApp.getDevicePreferences().isStockCountScan()) {
                    selectProductForCount(cp, position);
                }
            }
        });
        // Outside sort mode it returns false so that the normal long-click handling goes on. In
        // sort mode it starts dragging the pressed row.
        listView.setOnItemLongClickListener((adapterView, view, position, id) -> {
            if (!sortMode) {
                return false;
            }
            listView.startMoveById(id);
            return true;
        });
        editScanProdFMSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Scanner input ends with a newline; the code is handled only once that terminator
                // has arrived.
                if (editScanProdFMSize.getText().toString().contains("\n") || editScanProdFMSize.getText().toString().contains("\r\n")) {
                    String stringElement = editScanProdFMSize.getText().toString();
                    // Drops the final terminator and keeps the text before any earlier newline.
                    // Example: "ABC;01;M\n" becomes "ABC;01;M".
                    stringElement = stringElement.substring(0, stringElement.length() - 1);
                    // The watcher is detached while the text is rewritten so that setText does not
                    // re-enter afterTextChanged. The later setText("") runs with it attached, but
                    // empty text has no newline, so nothing recurses.
                    editScanProdFMSize.removeTextChangedListener(this);
                    String[] codeParts = stringElement.split("\n");
                    stringElement = codeParts.length > 0 ? codeParts[0] : stringElement;
                    editScanProdFMSize.setText(stringElement);
                    editScanProdFMSize.addTextChangedListener(this);
                    searchForProductFMSize(editScanProdFMSize.getText().toString());
                    editScanProdFMSize.setText("");
                    editScanProdFMSize.requestFocus();
                }
            }
        });
        editScanProdFMSize.setOnEditorActionListener((textView, i, keyEvent) -> {
            // A key-up event is consumed without searching, so a hardware Enter searches only
            // once. An IME action arrives with a null event and does search.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            searchForProductFMSize(editScanProdFMSize.getText().toString());
            editScanProdFMSize.setText("");
            editScanProdFMSize.requestFocus();
            return true;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are kept for later toggling. allowChangeProductSequenceVisibility runs again
        // here because the call from refreshData in onCreate came before the menu existed, when
        // miChangeSequence was still null.
        getMenuInflater().inflate(R.menu.activity_products_stock_count_menu, menu);

        miChangeSequence = menu.findItem(R.id.action_changeProductSeq);
        miSave = menu.findItem(R.id.action_saveCount);
        miCancel = menu.findItem(R.id.action_cancelCount);
        allowChangeProductSequenceVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // miSave is set in onCreateOptionsMenu, which runs before this. When actions are disabled,
        // the save icon is dimmed and the item disabled.
        if (disableActions) {
            Drawable icon = miSave.getIcon();
            icon.mutate().setAlpha(ProductsStockCountActivity.OPACITY_FACTOR);
            miSave.setIcon(icon);
            miSave.setEnabled(!disableActions);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action is refused while tags in scannedUIs are still waiting to be processed.
        // Otherwise any running MBA inventory read is stopped first.
        if (scannedUIs.size() > 0) {
            CustomToast.showLong(this, getResources().getString(R.string.msgReadingOrProcessingInProgress));
            return false;
        }

        stopInventoryReadingWithMBA();

        int itemId = item.getItemId();
        if (itemId == R.id.action_cancelCount) {
            // The discard question appears only if something was counted or scanned in this
            // session and actions are allowed. Otherwise the screen closes at once and the cached
            // product list is cleared.
            if (areCountsDone() && !disableActions) {
                askDiscardScansAndCounts();
            } else {
                returnToDepartmentSelectionNoStatusUpdate();
            }
            return true;
        } else if (itemId == R.id.action_saveCount) {
            // Save does nothing while scan transactions are still queued. An incomplete count asks
            // whether to mark the department done; a complete one returns with status 2.
            if (scannedProducts.size() > 0) {
                return true;
            }
            if (!isCompleted()) {
                askMarkDepartmentAsDone();
            } else {
                returnToDepartmentSelection(2L);
            }
            return true;
        } else if (itemId == R.id.action_changeProductSeq) {
            // The first press enters sort mode and hides the three menu items. A second press only
            // turns dragging off and leaves the items hidden; the Back key restores them.
            if (!listView.isDragAllowed()) {
                listView.setDragAllowed(true);
                miChangeSequence.setVisible(false);
                miSave.setVisible(false);
                miCancel.setVisible(false);
                sortMode = true;
                setTitle(getResources().getString(R.string.titleReorderProducts));
                connectivityIndicator.setVisibility(isMBAReaderInUse() ? View.VISIBLE : View.GONE);
                txtWorkingIndicator.setVisibility(View.GONE);
                txtnoOfProductsScanned.setVisibility(View.GONE);
                runOnUiThread(this::refreshData);
                showChangeProductSeqMessage();
            } else {
                listView.setDragAllowed(false);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showChangeProductSeqMessage() {
        CustomToast.showLong(this, getResources().getString(R.string.titleReorderProductsMessage));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the MBA inventory read, and also the MBA5 barcode reader when it was started
        // in onResume.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopInventoryReadingWithMBA();
            if (LinenAssistantApp.getDevicePreferences().isScanProductFmSize() && !LinenAssistantApp.getDevicePreferences().isMultiread()
                    && LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.MBA5)) {
                stopMBABarcodeReader();
            }
            // In sort mode Back only leaves sort mode and stays on the screen. It restores the
            // menu and the multiread indicators, then redisplays the list taken from the hover
            // operation, which holds the dragged order.
            if (listView.isDragAllowed()) {
                listView.setDragAllowed(false);
                miChangeSequence.setVisible(true);
                miSave.setVisible(true);
                miCancel.setVisible(true);
                sortMode = false;
                if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
                    connectivityIndicator.setVisibility(View.VISIBLE);
                    txtWorkingIndicator.setVisibility(View.GONE);
                    txtnoOfProductsScanned.setVisibility(View.VISIBLE);
                }
                setActivityTitle();
                runOnUiThread(() -> {
                    products = listView.getHoverOperation().getProductList();
                    refreshProductsListView();
                });
                return true;
            }
            // Outside sort mode Back acts like the Cancel menu item.
            if (areCountsDone() && !disableActions) {
                askDiscardScansAndCounts();
            } else {
                returnToDepartmentSelectionNoStatusUpdate();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps a single unexported (status 0) sequence-change transaction per customer and
     * consumption point. An existing one gets a fresh timestamp and status 0 again. A new one is
     * created first, so that the transaction number read next counts it, and that number is stored
     * on the customer. Then the sequence numbers are written from the current order of products.
     * An SQLException is only logged, with no message to the user.
     */
    private void saveProductSequenceChangeTransaction() {
        try {
            ProductSeqChangeTransaction productSeqChangeTransaction = DatabaseHelper.getInstance().getProductSeqChangeDbManager().getProdSeqTransactionsForDepartment(LinenAssistantApp.getLastCustomer(), currentConsumptionPoint, 0);
            if (productSeqChangeTransaction == null) {
                productSeqChangeTransaction = new ProductSeqChangeTransaction();
                productSeqChangeTransaction.setConsumptionPoint(currentConsumptionPoint);
                productSeqChangeTransaction.setCustomer(LinenAssistantApp.getLastCustomer());
                productSeqChangeTransaction.setExportStatus(0);
                productSeqChangeTransaction.setTransactionTimestamp(System.currentTimeMillis());
                DatabaseHelper.getInstance().getProductSeqChangeDbManager().create(productSeqChangeTransaction);
                int lastProdSeqNo = DatabaseHelper.getInstance().getProductSeqChangeDbManager().getProductSeqChangeTransactionNo(LinenAssistantApp.getLastCustomer(), 0);
                LinenAssistantApp.getLastCustomer().setLastProdSeqNo(lastProdSeqNo);
                DatabaseHelper.getInstance().getCustomerDbManager().update(LinenAssistantApp.getLastCustomer());
            } else {
                productSeqChangeTransaction.setExportStatus(0);
                productSeqChangeTransaction.setTransactionTimestamp(System.currentTimeMillis());
                DatabaseHelper.getInstance().getProductSeqChangeDbManager().update(productSeqChangeTransaction);
            }
            DatabaseHelper.getInstance().getConsPointProductDbManager().updateSequenceNumbers(products, currentConsumptionPoint.getConsumptionPointId());
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * A null list leaves the adapter untouched. The adapter and hover operation are created once
     * (an empty list too); later calls only notify the adapter. The permit is handed back and
     * taken again, so callers that hold it keep it and the others leave the count as it was.
     */
    private void refreshProductsListView() {
        if (products == null) {
            return;
        }
        try {
            sem.release();
            sem.acquire();
            // The list is sorted before the adapter is first built, with the scan-product
            // preference passed to the sort, so that the first display is already ordered.
            sortProductList(products, LinenAssistantApp.getDevicePreferences().isScanProductFmSize());
            if (productsAdapter == null) {
                productsAdapter = new ProductsStockCountAdapter(ProductsStockCountActivity.this, products, currentConsumptionPoint.getProgressStatus());
                listView.setAdapter(productsAdapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The hover operation is given the products list; Back in sort mode reads the
                // reordered list back from it.
                listView.setHoverOperation(new HoverOperation(products));
            } else {
                productsAdapter.notifyDataSetChanged();
            }
        } catch (InterruptedException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The product query runs only while the app-wide cache is null, and its result is stored
     * there; otherwise (also in a recreated screen) the cached list is shown. The cache is cleared
     * only by returnToDepartmentSelectionNoStatusUpdate, so child count and order screens do not
     * trigger a reload.
     */
    @Override
    protected void refreshData() {
        // Keeps products non-null. If the query then throws, an empty list is still displayed and
        // the adapter still gets created.
        if (products == null) {
            products = new ArrayList<>();
        }
        try {
            if (LinenAssistantApp.getLastSelectedCustomerProducts() == null) {
                products = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForStockCount(currentConsumptionPoint,
                        replenishmentSchedule.getSelectedDayForReplenishment(),
                        Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()),
                        LinenAssistantApp.getDevicePreferences().isScanProductFmSize());
                LinenAssistantApp.setLastSelectedCustomerProducts(products);
            } else {
                products = LinenAssistantApp.getLastSelectedCustomerProducts();
            }
            allowChangeProductSequenceVisibility();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
        // The counter shows the inherited scannedQty.
        txtnoOfProductsScanned.setText(String.valueOf(scannedQty));
        refreshProductsListView();
        // The adapter is handed the current list each time because products may have been replaced
        // by the query result or the cached list.
        productsAdapter.setCustomerProductsList(products);
        runOnUiThread(() -> productsAdapter.notifyDataSetChanged());
    }

    private void selectProductForCount(CustomerProduct cp, int position) {
        // Opens the count screen for a product that is not ordered by method 2.
        Intent intent = new Intent(ProductsStockCountActivity.this, CountProductsStockCountActivity.class);
        setExtraParametersAndStartActivity(cp, position, intent);
    }

    private void selectProductForOrder(CustomerProduct cp, int position) {
        // Opens the order screen for ordering method 2.
        Intent intent = new Intent(ProductsStockCountActivity.this, OrderProductsStockCountWithSDActivity.class);
        setExtraParametersAndStartActivity(cp, position, intent);
    }

    private void setExtraParametersAndStartActivity(CustomerProduct cp, int position, Intent intent) {
        // The child screens read these extra keys. "position" is the adapter position of the
        // tapped row.
        intent.putExtra("cp", cp);
        intent.putExtra("ConsumptionPoint", currentConsumptionPoint);
        intent.putExtra("position", position);
        intent.putExtra("replenishmentSchedule", replenishmentSchedule);
        intent.putExtra("disableActions", disableActions);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Result 1 is set, and the task update requested, only when auto sync is on and the department
     * is marked done (status 2). Status 1 never requests it. An SQLException is logged and the
     * screen stays open.
     */
    protected void returnToDepartmentSelection(long departmentStatus) {
        try {
            boolean updateTask = false;
            if (LinenAssistantApp.getDevicePreferences().isAutoSync() && departmentStatus == 2L) {
                updateTask = true;
            }
            if (updateTask) {
                setResult(1);
            }
            ProductsUtil.returnToDepartmentSelection(this, departmentStatus, 2, currentConsumptionPoint, replenishmentSchedule, updateTask);
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }
    }

    private void findAndRefreshProductCount(Long productId, String barcode) {
        try {
            // The barcode is recorded before the lookups, so a read whose lookup fails is not
            // retried when the same tag is read again.
            if (scannedInThisSession.contains(barcode)) {
                return;
            }
            scannedInThisSession.add(barcode);

            // An existing type-2 scan transaction for this barcode is replayed under its own
            // consumption point. Otherwise a known product id adds a read to that product, and a
            // null id creates a dummy product. All three paths run on the UI thread.
            ScanTransaction scan = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransaction(barcode, 2);
            if (scan != null) {
                runOnUiThread(() -> addNewProduct(scan, scan.getConsumptionPoint().getConsumptionPointId()));
                return;
            }
            if (productId != null) {
                runOnUiThread(() -> addNewFoundProduct(productId, barcode));
            } else {
                runOnUiThread(() -> addDummyProduct(barcode));
            }
        } catch (Exception e) {
            LaLog.e("find products", "EX", e);
        }
    }

    /**
     * Runs under sem. The nested refreshData call keeps the permit, because
     * refreshProductsListView releases and takes it again.
     */
    private void addNewProduct(ScanTransaction scan, Long cpId) {
        try {
            sem.acquire();
            if (firstItemTimestamp == -1L) {
                firstItemTimestamp = System.currentTimeMillis();
            }
            // A negative product id that is not the current customer's negated id is replaced by
            // it. Example: customer 12 and stored id -7 give -12; -12 and any positive id stay
            // unchanged.
            if (scan.getCustomerProductId() < 0 && scan.getCustomerProductId() != -LinenAssistantApp.getLastCustomer().getCustomerId()) {
                scan.setCustomerProductId(-LinenAssistantApp.getLastCustomer().getCustomerId());
            }
            // The transaction is written to the database before the in-memory quantity changes,
            // and refreshData then redisplays the list.
            ProductsUtil.executeDbOperationInTransaction(scan, 2, currentConsumptionPoint, replenishmentSchedule);
            ProductsUtil.setProductQuantity(scan, products, cpId, currentConsumptionPoint, replenishmentSchedule);
            refreshData();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        } finally {
            sem.release();
        }
    }

    /**
     * Runs under sem. When ProductsUtil returns no dummy product, no scan record is queued, but
     * the list is still refreshed.
     */
    private void addDummyProduct(String barcode) {
        try {
            sem.acquire();
            CustomerProduct dummyProduct = ProductsUtil.createDummyProduct(products, productsAdapter);
            if (dummyProduct != null) {
                addScanTransactionRecord(dummyProduct.getCustomerProductId(), barcode);
            }
            refreshData();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        } finally {
            sem.release();
        }
    }

    /**
     * Runs under sem. A matching row that is not uniquely coded ("N") gains quantity only if it is
     * a copy. An original not yet copied gets a new copy row with its quantity + 1, plus a scan
     * record. An original already copied is passed over, so its copy gains the read. Any other
     * matching row gets quantity + 1.
     */
    private void addNewFoundProduct(Long productId, String barcode) {
        try {
            sem.acquire();
            boolean foundProduct = false;
            for (int i = 0; i < products.size(); i++) {
                CustomerProduct cpp = products.get(i);
                boolean copyProduct = false;
                if (cpp.getCustomerProductId() == productId) {
                    if ("N".equalsIgnoreCase(cpp.isUniquelyCodedYN())) {
                        if (cpp.isCopy()) {
                            cpp.setQuantity(cpp.getQuantity() + 1);
                        } else if (!cpp.isAlreadyCopied()) {
                            CustomerProduct copy = cpp.copyCustomerProduct();
                            copy.setScanned(true);
                            copy.setCurrentlyScanned(true);
                            copy.setQuantity(cpp.getQuantity() + 1);
                            copy.setAdded(true);
                            products.add(copy);
                            addScanTransactionRecord(copy.getCustomerProductId(), barcode);
                            foundProduct = true;
                            break;
                        } else {
                            // An original that has already been copied is skipped, so the loop
                            // goes on to its copy row later in the list, which then gains the
                            // read.
                            continue;
                        }
                        // Marks the copy branch so that the copy, already incremented above, is
                        // not incremented a second time.
                        copyProduct = true;
                    }
                    if (!copyProduct) {
                        cpp.setQuantity(cpp.getQuantity() + 1);
                    }
                    cpp.setCurrentlyScanned(true);
                    // Queuing the record and calling notifyAll while holding scannedProducts'
                    // monitor wakes any thread waiting on that list.
                    synchronized (scannedProducts) {
                        addScanTransactionRecord(cpp.getCustomerProductId(), barcode);
                        scannedProducts.notifyAll();
                        foundProduct = true;
                        break;
                    }
                }
            }
            // A product id not found in the list is loaded from the database, marked as an added
            // copy with its stored quantity + 1, and appended unless it is already present. A null
            // row from the query adds nothing.
            if (!foundProduct) {
                CustomerProduct cp = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForId(productId);
                if (cp != null) {
                    cp.setScanned(true);
                    cp.setCurrentlyScanned(true);
                    cp.setQuantity(cp.getQuantity() + 1);
                    cp.setCopy(true);
                    cp.setAdded(true);
                    if (!products.contains(cp)) {
                        products.add(cp);
                    }
                    refreshData();
                    addScanTransactionRecord(cp.getCustomerProductId(), barcode);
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
	 * True when no row is uniquely coded "Y"; an empty list or rows with null flags also give
	 * true.
	 */
	private boolean areOnlyCounts() {
		boolean onlyCounts = true;
		for (CustomerProduct cp : productsAdapter.getCustomerProductsList()) {
			if (cp.isUniquelyCodedYN() != null && cp.isUniquelyCodedYN().equalsIgnoreCase("Y")) {
				onlyCounts = false; // There are scans
			}
		}
		return onlyCounts;
	}

	/**
	 * True when no row is coded "N"; an empty list or rows with null flags also give true.
	 */
	private boolean areOnlyScans() {
		boolean onlyScans = true;
		for (CustomerProduct cp : productsAdapter.getCustomerProductsList()) {
			if (cp.isUniquelyCodedYN() != null && cp.isUniquelyCodedYN().equalsIgnoreCase("N")) {
				onlyScans = false; // There are counts
			}
		}
		return onlyScans;
	}

    /**
     * Records are only queued in scannedProducts here, not written. Every record of the session
     * shares the firstItemTimestamp set at the first read.
     */
    private void addScanTransactionRecord(long customerProductId, String barcode) {
        if (firstItemTimestamp == -1L) {
            firstItemTimestamp = System.currentTimeMillis();
        }
        ScanTransaction scanTransaction = ProductsUtil.getScanTransaction(2, customerProductId, barcode, currentConsumptionPoint, firstItemTimestamp);
        scannedProducts.add(scanTransaction);
    }

    private void searchForProductFMSize(String productCodeFinishingSize) {
        CustomerProduct foundCp = null;
        boolean foundIt = false;
        String productCode = null;
        String finMethodCode = null;
        String sizeCode = null;
        // Expects "product;finishing method;size" in exactly three parts. Any other count leaves
        // all three codes null, so nothing matches. Example: "ABC;01" splits into two parts and
        // gives the not-found message.
        String[] codeParts = productCodeFinishingSize.split(";");

        if (codeParts.length == 3) {
            productCode = codeParts[0];
            finMethodCode = codeParts[1];
            sizeCode = codeParts[2];
        }

        // The comparison ignores case, and the first row matching all three codes wins.
        for (CustomerProduct cp : products) {
            if (productCode != null && productCode.equalsIgnoreCase(cp.getProductCode())) {
                if (finMethodCode != null && finMethodCode.equalsIgnoreCase(cp.getFinMethodCode())) {
                    if (sizeCode != null && sizeCode.equalsIgnoreCase(cp.getSizeCode())) {
                        foundIt = true;
                        foundCp = cp;
                        break;
                    }
                }
            }
        }
        if (foundIt) {
            goToProduct(foundCp);
            editScanProdFMSize.setText(null);
            editScanProdFMSize.requestFocus();
        }
        // Empty input splits into one empty part and finds nothing, so it gets the empty-scan
        // message instead of the not-found one.
        if ("".equals(productCodeFinishingSize)) {
            CustomToast.showShort(this, getString(R.string.msgScannedProductEmpty));
        } else {
            if (!foundIt) {
                CustomToast.showShort(this, productCodeFinishingSize + " " + getResources().getString(R.string.msgScannedProductNotFound));
            }
        }
    }

    private void goToProduct(CustomerProduct cp) {
        // The base class's mModel is disabled before the child screen opens.
        if (mModel != null) {
            mModel.setEnabled(false);
        }
        Intent intent = null;
        // A uniquely coded product with multiread on gets no screen, since reads set its quantity.
        // The extras match a tap, plus "ScannedProduct" set to true and the product's index in
        // products as the position.
        if (cp.getOrderingMethod() == 2) {
            intent = new Intent(this, OrderProductsStockCountWithSDActivity.class);
        } else if (!"Y".equalsIgnoreCase(cp.isUniquelyCodedYN()) || !LinenAssistantApp.getDevicePreferences().isMultiread()) {
            intent = new Intent(this, CountProductsStockCountActivity.class);
        }

        if (intent != null) {
            intent.putExtra("ScannedProduct", true);
            intent.putExtra("cp", cp);
            intent.putExtra("ConsumptionPoint", currentConsumptionPoint);
            intent.putExtra("replenishmentSchedule", replenishmentSchedule);
            intent.putExtra("position", products.indexOf(cp));
            intent.putExtra("disableActions", disableActions);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    private void allowChangeProductSequenceVisibility() {
        try {
            // With sequence changes not allowed, the menu item is hidden. In scan-product mode the
            // item is disabled and dimmed once a type-2 count transaction exists for this point
            // and date. Before the menu exists the item is null and only the query runs.
            if (!LinenAssistantApp.getDevicePreferences().isProductSequenceChangesAllowed()) {
                if (miChangeSequence != null) {
                    miChangeSequence.setVisible(false);
                }
            } else {
                CountTransaction countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionsForStockCount(LinenAssistantApp.getLastPreparedCustomer(), currentConsumptionPoint, replenishmentSchedule.getSelectedDate().getTime(), 2);
                if (miChangeSequence != null && LinenAssistantApp.getDevicePreferences().isProductSequenceChangesAllowed() && LinenAssistantApp.getDevicePreferences().isScanProductFmSize() && countTransaction != null) {
                    miChangeSequence.setEnabled(false);
                    Drawable icon = miChangeSequence.getIcon();
                    icon.mutate().setAlpha(ProductsStockCountActivity.OPACITY_FACTOR);
                    miChangeSequence.setIcon(icon);
                }
            }
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void findAndRefreshProductCount(String barcodeId) {
        // The argument is ignored; only the first queued tag in scannedUIs is handled, and the
        // product id is looked up in UIContainer.
        findAndRefreshProductCount(UIContainer.getInstance().getProduct(scannedUIs.get(0)), scannedUIs.get(0));
    }

    /**
     * True if any row was counted or scanned in this session. The early return still releases sem
     * through finally, and an exception gives false.
     */
    protected boolean areCountsDone() {
        try {
            sem.acquire();
            for (CustomerProduct cp : products) {
                if (cp.isCurrentlyCounted() || cp.isCurrentlyScanned()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
            return false;
        } finally {
            sem.release();
        }
        return false;
    }

    protected void returnToDepartmentSelectionNoStatusUpdate() {
        // Clearing the app-wide cache makes the next opening of this screen query the products
        // again.
        LinenAssistantApp.setLastSelectedCustomerProducts(null);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    protected void askMarkDepartmentAsDone() {
        // The answer comes back through actionYesQYNC, actionNoQYNC or actionCancelQYNC.
        FragmentManager fragmentManager = getFragmentManager();
        QuestionYesNoCancelDialog dialog = new QuestionYesNoCancelDialog();
        String message = getString(R.string.msgMarkDepartment);
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_TITLE", getString(R.string.titleWarning));
        bundle.putString("PARAM_MESSAGE", message);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "");
    }

    protected void askDiscardScansAndCounts() {
        // The answer comes back through actionYes or actionNo.
        FragmentManager fragmentManager = getFragmentManager();
        QuestionYesNoDialog dialog = new QuestionYesNoDialog();
        String message = getString(R.string.msgDiscardScansAndCounts);
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_TITLE", getString(R.string.titleWarning));
        bundle.putString("PARAM_MESSAGE", message);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "");
    }

    @Override
    public void actionYesQYNC() {
        try {
            sem.acquire();
            ProductsUtil.createQuantityZeroTransactions(products, 2, currentConsumptionPoint, replenishmentSchedule);
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        } finally {
            sem.release();
        }
        returnToDepartmentSelection(2L);
    }

    @Override
    public void actionNoQYNC() {
        returnToDepartmentSelection(1L);
    }

    @Override
    public void actionYes() {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
                try {
                    sem.acquire();
                    Customer c = LinenAssistantApp.getLastCustomer();
                    for (CustomerProduct cp : products) {
                        if (cp.isCurrentlyCounted() || cp.isCurrentlyScanned()) {
                            DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransactions(currentConsumptionPoint, cp);
                            if (cp.isCurrentlyCounted()) {
                                c.setLastCountTransactionNo(c.getLastCountTransactionNo() - 1);
                                DatabaseHelper.getInstance().getCustomerDbManager().update(c);
                            }
                        }
                        if (cp.isCurrentlyScanned()) {
                            DatabaseHelper.getInstance().getScanTransactionDbManager().deleteScanTransactions(currentConsumptionPoint, cp);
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
     * False when any row has quantity 0 and is not counted. Example: a row with quantity 0 that
     * was counted still passes. An exception gives true, so Save then goes straight to status 2.
     */
    protected boolean isCompleted() {
        try {
            sem.acquire();
            for (CustomerProduct cp : products) {
                if (cp.getQuantity() == 0 && !cp.isCounted()) {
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
    public void actionCancelQYNC() {
    }

    @Override
    public int getCurrentTransactionType() {
        return 2;
    }

    /**
     * A read with len below 1 shows a not-read message. Otherwise the bytes are decoded with the
     * platform's default charset and written to the product-code field with a trailing newline.
     * The TextWatcher then takes its search path.
     */
    public Barcode2DWithSoft.ScanCallback barcodeScanCallback = new Barcode2DWithSoft.ScanCallback() {
        @Override
        public void onScanComplete(int flag ,int len, byte[] data) {
            if (len < 1) {
                CustomToast.showLong(ProductsStockCountActivity.this, R.string.txtMBABarcodeNotRead);
            } else {
                String scanData = new String(data, 0, len);
                editScanProdFMSize.setText(String.format("%s%s",scanData, "\n"));
            }
        }
    };

	@Override
	protected void scanBarcodeWithMBA() {
		// The scan is triggered first and the callback is set afterwards, only when an MBA5
		// barcode reader exists.
		if (mBarcodeReaderMBA5 != null) {
			mBarcodeReaderMBA5.scan();
			mBarcodeReaderMBA5.setScanCallback(barcodeScanCallback);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        if (LinenAssistantApp.getDevicePreferences().isScanProductFmSize() && !LinenAssistantApp.getDevicePreferences().isMultiread()
                && LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.MBA5)) {
            initMBA5BarcodeReader();
        }
		if (mUHFReaderMBA5 != null && !mUHFReaderMBA5.isPowerOn()) {
			new BluetoothDeviceActivity.MBAReaderUHFModeInitTask().execute();
		}
    }
}
