package com.nativec.tools;

/**
 * Stand-in for the ORCA50 SDK's ModuleManager: switches the built-in UHF and scan modules on and
 * off.
 */
public class ModuleManager {

    private static ModuleManager instance;

    private volatile boolean uhfStatus;
    private volatile boolean scanStatus;

    public static synchronized ModuleManager newInstance() {
        if (instance == null) instance = new ModuleManager();
        return instance;
    }

    public boolean setUHFStatus(boolean status) {
        uhfStatus = status;
        return true;
    }

    public boolean setScanStatus(boolean status) {
        scanStatus = status;
        return true;
    }

    public boolean getUHFStatus() {
        return uhfStatus;
    }

    public boolean getScanStatus() {
        return scanStatus;
    }
}
