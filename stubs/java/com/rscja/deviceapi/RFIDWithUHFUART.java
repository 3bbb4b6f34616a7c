package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import stubs.reader.ReaderField;

/**
 * Stand-in for the Chainway (rscja) SDK's RFIDWithUHFUART, with the MBA5's built-in UHF module:
 * powered by init() and off by free(); each inventory started sees the tags of stubs.reader.tags
 * (stubs.reader.ReaderField) once, and readTagFromBuffer hands them out one by one.
 */
public class RFIDWithUHFUART {

    /** The RSSI (dBm) the stand-in module reports for every tag. */
    private static final String RSSI = "-55.00";

    private static RFIDWithUHFUART instance;

    private final Queue<UHFTAGInfo> buffer = new ConcurrentLinkedQueue<>();
    private volatile boolean powerOn;
    private volatile boolean inventoryRunning;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) instance = new RFIDWithUHFUART();
        return instance;
    }

    public boolean init() {
        powerOn = true;
        return true;
    }

    public boolean free() {
        stopInventory();
        powerOn = false;
        return true;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public boolean startInventoryTag() {
        if (!powerOn || inventoryRunning) return false;
        inventoryRunning = true;
        for (String epc : ReaderField.tags()) {
            buffer.add(new UHFTAGInfo(epc, "", RSSI));
        }
        return true;
    }

    public boolean stopInventory() {
        inventoryRunning = false;
        buffer.clear();
        return powerOn;
    }

    /** The next tag read, or null when the buffer is empty. */
    public UHFTAGInfo readTagFromBuffer() {
        return buffer.poll();
    }
}
