package com.dravano;

import com.module.interaction.ModuleConnector;

/**
 * Stand-in for the ORCA50 scanner SDK's TDScannerConnector: the serial link to the built-in
 * barcode scanner, which is always present.
 */
public class TDScannerConnector implements ModuleConnector {

    private volatile boolean connected;

    @Override
    public boolean connectCom(String port, int baudRate) {
        connected = true;
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
