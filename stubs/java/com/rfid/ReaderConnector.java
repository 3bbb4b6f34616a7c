package com.rfid;

import com.module.interaction.ModuleConnector;

/**
 * Stand-in for the ORCA50 RFID SDK's ReaderConnector: the serial link to the built-in UHF module,
 * which is always present.
 */
public class ReaderConnector implements ModuleConnector {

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
