package com.dravano;

import com.nativec.tools.ModuleManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.reader.ReaderField;

/**
 * Stand-in for the ORCA50 scanner SDK's TDScannerHelper, with the built-in barcode scanner:
 * trigger() is its scan key. While the scanner is switched on (ModuleManager.setScanStatus) and the
 * run flag is off (the app sets it while its screen is shown, and sets it on in onPause), the next
 * line of stubs.reader.barcodes (stubs.reader.ReaderField) goes to the observers as bytes.
 */
public class TDScannerHelper {

    private static TDScannerHelper defaultHelper;

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private volatile boolean runFlag;

    public static synchronized TDScannerHelper getDefaultHelper() {
        if (defaultHelper == null) defaultHelper = new TDScannerHelper();
        return defaultHelper;
    }

    public void registerObserver(Observer observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void setRunFlag(boolean runFlag) {
        this.runFlag = runFlag;
    }

    /** Stand-in only: the scan key is pressed. */
    public void trigger() {
        if (runFlag || !ModuleManager.newInstance().getScanStatus()) return;
        String barcode = ReaderField.nextBarcode();
        if (barcode == null) return;
        byte[] data = barcode.getBytes(StandardCharsets.UTF_8);
        for (Observer observer : observers) {
            observer.update(null, data);
        }
    }
}
