package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Stand-in for the TSL ASCII protocol SDK's barcode callback.
 */
public interface IBarcodeReceivedDelegate {
    void barcodeReceived(String barcode);
}
