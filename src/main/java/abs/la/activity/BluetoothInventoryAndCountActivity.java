package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.db.DatabaseHelper;
import abs.la.reading.rfid.InventoryModel;
import abs.la.reading.rfid.ReadingHandler;
import abs.la.util.PermissionsUtil;
import abs.la.util.ProductsUtil;
import abs.la.util.Utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevan.api.core.dto.EmbiTagDTO;
import com.j256.ormlite.misc.TransactionManager;
import com.rfid.RFIDReaderHelper;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.bean.RXInventoryTag;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

/**
 * Base of the screens that count a department's products by hand and, in multiread mode, by
 * RFID (ProductsActivity, type 1, and ProductsStockCountActivity, type 2, which reads only with
 * stock count scanning on). It drives the UHF reader of the device preferences: TSL (types 0-2)
 * and EmbiVentory (3) over Bluetooth, ORCA50 (4) reading continuously while shown, MBA5 (5) on its
 * trigger key. Each tag is taken once per visit: counted in scannedQty and queued in scannedUIs; a
 * worker hands the head of that queue to findAndRefreshProductCount and only then removes it. The
 * subclass queues the resulting scan transactions in scannedProducts, and a second worker stores
 * each one with its count transaction (scanned quantity +1) and the customer's scan number.
 */
public abstract class BluetoothInventoryAndCountActivity extends BluetoothDeviceActivity {
    private static final String TAG = BluetoothInventoryAndCountActivity.class.getName();

    /** How long an idle worker waits before looking at its queue again, in ms. */
    private static final long WORKER_WAIT = 200;
    /** Pause between two inventory rounds of the ORCA50 module, in ms. */
    private static final long ORCA_ROUND_PAUSE = 300;

    protected ImageView connectivityIndicator;
    protected TextView txtWorkingIndicator;
    protected TextView txtnoOfProductsScanned;
    protected View layoutMBA5;
    protected TextView txtMBA5Status;

    protected ConsumptionPoint currentConsumptionPoint;
    protected ReplenishmentSchedule replenishmentSchedule;
    protected boolean disableActions;
    protected boolean sortMode;

    protected int scannedQty;
    /** EPCs read and not yet handed to findAndRefreshProductCount. */
    protected final List<String> scannedUIs = Collections.synchronizedList(new ArrayList<String>());
    /** Scan transactions not yet stored; also the monitor that wakes the storing worker. */
    protected final List<ScanTransaction> scannedProducts = Collections.synchronizedList(new ArrayList<ScanTransaction>());
    /** Guards the product list between the UI thread and the reading code. */
    protected final Semaphore sem = new Semaphore(1);
    protected long firstItemTimestamp = -1;
    protected InventoryModel mModel;
    protected ReconnectingThread reconnectingThread;

    private volatile boolean workersRunning;
    private volatile boolean orcaReading;
    private boolean indicatorShown;

    private final RXObserver orcaObserver = new RXObserver() {
        @Override
        public void onInventoryTag(final RXInventoryTag tag) {
            runOnUiThread(() -> onTagRead(tag.strEPC, (int) Double.parseDouble(tag.strRSSI)));
        }
    };

    public abstract int getCurrentTransactionType();

    /** Redraws the screen from its product list; also run on every resume. */
    protected abstract void refreshData();

    /** Runs on the worker thread for the EPC at the head of scannedUIs. */
    protected abstract void findAndRefreshProductCount(String epc);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TSL and MBA5 reads come as "EPC: <epc> RSSI: <rssi>", an MBA5 read may have a "TID:" line
        // before it; "BC:" reads are barcodes, which these screens do not take.
        readingHandler = new ReadingHandler<BluetoothInventoryAndCountActivity>(this) {
            @Override
            public void handleMessage(Message msg, BluetoothInventoryAndCountActivity activity) {
                String data = (String) msg.obj;
                int epcStart = data == null ? -1 : data.indexOf("EPC:");
                if (epcStart >= 0) {
                    data = data.substring(epcStart);
                    onTagRead(getBarCode(data), getRSSIValue(data));
                }
            }
        };
        workersRunning = true;
        startWorker("SCANNED UIS", this::processScannedUIs);
        startWorker("SCAN TRANSACTIONS", this::storeScannedProducts);
    }

    private void startWorker(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reading is on with multiread, and for stock counts (type 2) only with stock count scanning. */
    protected boolean isReadingOn() {
        return LinenAssistantApp.getDevicePreferences().isMultiread()
                && (getCurrentTransactionType() != 2 || LinenAssistantApp.getDevicePreferences().isStockCountScan());
    }

    private boolean isBluetoothUhfReader() {
        String address = LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress();
        return (isTSLUhfReader() || LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 3)
                && address != null && !address.trim().isEmpty();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isReadingOn()) {
            return;
        }
        if (isBluetoothUhfReader()) {
            // From Android 12 on, connecting needs the Bluetooth permissions first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
            } else {
                onBluetoothPermissionGranted();
            }
        } else if (isMBAReaderInUse()) {
            if (mUHFReaderMBA5 == null) {
                initMBA5RFIDReader();
            } else if (!mUHFReaderMBA5.isPowerOn()) {
                new MBAReaderUHFModeInitTask().execute();
            }
        }
    }

    /**
     * Starts the Bluetooth UHF reader: TSL through an InventoryModel on this screen's handler,
     * EmbiVentory through its API (the subclass has set up its buttons); the reconnecting thread
     * keeps the connection while the screen is shown.
     */
    @Override
    public void onBluetoothPermissionGranted() {
        if (isTSLUhfReader()) {
            mModel = new InventoryModel();
            mModel.setCommander(getCommander());
            mModel.setHandler(readingHandler);
            mModel.setEnabled(true);
        } else {
            initEmbiVentoryReader();
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && reconnectingThread == null) {
            LinenAssistantApp.setScanningActivityClosed(false);
            reconnectingThread = new ReconnectingThread(LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress());
            reconnectingThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReadingOn() && LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == UHF_READER_ORCA50) {
            startOrcaReading();
        }
        if (isMBAReaderInUse()) {
            setMBA5Status(isMBA5Started());
        }
        // The count and order screens change the shared product list while this one waits.
        try {
            refreshData();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
    }

    @Override
    protected void onPause() {
        orcaReading = false;
        if (mReaderHelper != null) {
            mReaderHelper.unRegisterObserver(orcaObserver);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        stopInventoryReadingWithMBA();
        if (mModel != null) {
            mModel.setEnabled(false);
        }
        if (reconnectingThread != null) {
            LinenAssistantApp.setScanningActivityClosed(true);
            // The stop flag comes before notifyAll, so the woken thread sees it and ends.
            reconnectingThread.setMustStop(true);
            synchronized (reconnectThreadMonitor) {
                reconnectThreadMonitor.notifyAll();
            }
            try {
                reconnectingThread.join();
            } catch (InterruptedException e) {
                LaLog.e(TAG, e.getMessage(), e);
            }
            reconnectingThread = null;
            if (isTSLUhfReader()) {
                if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
                    disconnectDeviceNew();
                } else if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING) {
                    new DisconnectingThread().start();
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        workersRunning = false;
        stopMBAUHFReader();
        if (LinenAssistantApp.getDevicePreferences().getUhfTagReaderType() == 3) {
            stopBroadcastReceiver();
        }
        super.onDestroy();
    }

    /** The ORCA50 module runs inventory rounds while the screen is shown. */
    private void startOrcaReading() {
        connectToOrcaUhfReader();
        mReaderHelper = RFIDReaderHelper.getDefaultHelper();
        mReaderHelper.registerObserver(orcaObserver);
        orcaReading = true;
        startWorker("ORCA50 INVENTORY", () -> {
            while (orcaReading) {
                mReaderHelper.realTimeInventory((byte) 0xFF, (byte) 1);
                try {
                    Thread.sleep(ORCA_ROUND_PAUSE);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    @Override
    protected void fillTagsMap(EmbiTagDTO[] tagDTOArray) {
        for (final EmbiTagDTO tag : tagDTOArray) {
            runOnUiThread(() -> onTagRead(tag.getEpc(), tag.getRssi()));
        }
    }

    /**
     * A tag read, on the UI thread. A tag already taken in this visit is ignored; a new one is
     * counted, queued for findAndRefreshProductCount and confirmed with a beep.
     */
    protected void onTagRead(String epc, int rssi) {
        if (epc == null || isAlreadyScanned(epc)) {
            return;
        }
        addUniqueItemScanned(epc);
        scannedQty++;
        synchronized (scannedUIs) {
            scannedUIs.add(epc);
            scannedUIs.notifyAll();
        }
        txtnoOfProductsScanned.setText(String.valueOf(scannedQty));
        showWorking();
        playSound();
        alertOnDevice();
    }

    /** The working text shows while read tags wait to be handled. */
    private void showWorking() {
        runOnUiThread(() -> txtWorkingIndicator.setText(scannedUIs.isEmpty() ? "" : getString(R.string.txtWorking)));
    }

    private void processScannedUIs() {
        while (workersRunning) {
            String epc;
            synchronized (scannedUIs) {
                if (scannedUIs.isEmpty()) {
                    waitOn(scannedUIs);
                    continue;
                }
                epc = scannedUIs.get(0);
            }
            try {
                findAndRefreshProductCount(epc);
            } catch (Exception e) {
                LaLog.e(TAG, e.getMessage(), e);
            }
            scannedUIs.remove(0);
            showWorking();
        }
    }

    private void storeScannedProducts() {
        while (workersRunning) {
            ScanTransaction scanTransaction;
            synchronized (scannedProducts) {
                if (scannedProducts.isEmpty()) {
                    waitOn(scannedProducts);
                    continue;
                }
                scanTransaction = scannedProducts.get(0);
            }
            storeScanTransaction(scanTransaction);
            scannedProducts.remove(0);
        }
    }

    private static void waitOn(Object monitor) {
        try {
            monitor.wait(WORKER_WAIT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stores the scan and adds one to the scanned quantity of the product's count transaction at
     * this point (for a stock count, of the selected day), creating it when there is none.
     */
    private void storeScanTransaction(final ScanTransaction scanTransaction) {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), (Callable<Void>) () -> {
                DatabaseHelper.getInstance().getScanTransactionDbManager().create(scanTransaction);
                int transactionType = scanTransaction.getTransactionType();
                CustomerProduct product = new CustomerProduct(scanTransaction.getCustomerProductId());
                CountTransaction countTransaction = transactionType == 2
                        ? DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionForStockCount(LinenAssistantApp.getLastCustomer(), currentConsumptionPoint,
                                Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()), product, 2)
                        : DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransaction(LinenAssistantApp.getLastCustomer(), currentConsumptionPoint, product, transactionType);
                if (countTransaction == null) {
                    ProductsUtil.createCountTransaction(scanTransaction, transactionType, currentConsumptionPoint, replenishmentSchedule);
                } else {
                    DatabaseHelper.getInstance().getCountTransactionDbManager().increaseScannedCountTransaction(countTransaction, System.currentTimeMillis());
                }
                return null;
            });
            ProductsUtil.updateCustomerWithScanTransactionNumber();
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sorts the list in place, keeping its order (the products query's) but putting each copy
     * right after its original; with byCountTimestamp the products not counted come first and
     * the counted ones follow in the order they were counted.
     */
    protected void sortProductList(List<CustomerProduct> products, boolean byCountTimestamp) {
        List<CustomerProduct> sorted = new ArrayList<CustomerProduct>();
        for (CustomerProduct product : products) {
            if (!product.isCopy()) {
                sorted.add(product);
                for (CustomerProduct copy : products) {
                    if (copy.isCopy() && copy.getCustomerProductId() == product.getCustomerProductId()) {
                        sorted.add(copy);
                    }
                }
            }
        }
        for (CustomerProduct product : products) {
            if (!sorted.contains(product)) {
                sorted.add(product);
            }
        }
        if (byCountTimestamp) {
            Collections.sort(sorted, (a, b) -> a.isCounted() != b.isCounted() ? (a.isCounted() ? 1 : -1)
                    : a.isCounted() ? Long.compare(a.getCountTimestamp(), b.getCountTimestamp()) : 0);
        }
        products.clear();
        products.addAll(sorted);
    }

    @Override
    protected void doWhileConnecting() {
        // Called repeatedly while connecting: the indicator blinks.
        runOnUiThread(() -> {
            indicatorShown = !indicatorShown;
            connectivityIndicator.setVisibility(indicatorShown ? View.VISIBLE : View.INVISIBLE);
        });
    }

    @Override
    protected void doAfterConnection() {
        if (mModel != null) {
            setDefaultOutputPower(mModel);
        }
        runOnUiThread(() -> {
            connectivityIndicator.setVisibility(View.VISIBLE);
            alertOnDevice();
        });
    }

    @Override
    public void setMBA5Status(boolean mba5Status) {
        txtMBA5Status.setText(mba5Status ? R.string.txtInventoryStarted : R.string.txtInventoryStopped);
    }
}
