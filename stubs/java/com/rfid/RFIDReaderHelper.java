package com.rfid;

import com.nativec.tools.ModuleManager;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.bean.RXInventoryTag;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.reader.ReaderField;

/**
 * Stand-in for the ORCA50 RFID SDK's RFIDReaderHelper, with the built-in UHF module: while the
 * module is switched on (ModuleManager.setUHFStatus), each realTimeInventory round reports the
 * tags of stubs.reader.tags (stubs.reader.ReaderField) to the registered observers.
 */
public class RFIDReaderHelper {

    /** The RSSI (dBm) the stand-in module reports for every tag. */
    private static final String RSSI = "-55";

    private static RFIDReaderHelper defaultHelper;

    private final List<RXObserver> observers = new CopyOnWriteArrayList<>();

    public static synchronized RFIDReaderHelper getDefaultHelper() {
        if (defaultHelper == null) defaultHelper = new RFIDReaderHelper();
        return defaultHelper;
    }

    public void registerObserver(RXObserver observer) {
        observers.add(observer);
    }

    public void unRegisterObserver(RXObserver observer) {
        observers.remove(observer);
    }

    /** One inventory round; 0 when the command was sent. */
    public int realTimeInventory(byte btReadId, byte btRepeat) {
        if (!ModuleManager.newInstance().getUHFStatus()) return -1;
        for (String epc : ReaderField.tags()) {
            RXInventoryTag tag = new RXInventoryTag(epc, RSSI);
            for (RXObserver observer : observers) {
                observer.onInventoryTag(tag);
            }
        }
        return 0;
    }
}
