package com.module.interaction;

/**
 * Stand-in for the ORCA50 module SDK's ModuleConnector: a serial link to a built-in module.
 */
public interface ModuleConnector {

    boolean connectCom(String port, int baudRate);

    boolean isConnected();
}
