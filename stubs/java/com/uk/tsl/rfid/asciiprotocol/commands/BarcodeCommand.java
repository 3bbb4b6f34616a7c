package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.IAsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;

/**
 * Stand-in for the TSL ASCII protocol SDK's BarcodeCommand: as a responder, it passes the reader's
 * barcode lines ("BC: ") to the delegate.
 */
public class BarcodeCommand implements IAsciiCommand, IAsciiCommandResponder {

    private IBarcodeReceivedDelegate barcodeReceivedDelegate;

    public void setBarcodeReceivedDelegate(IBarcodeReceivedDelegate delegate) {
        this.barcodeReceivedDelegate = delegate;
    }

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        if (!fullLine.startsWith("BC: ")) return false;
        if (barcodeReceivedDelegate != null) barcodeReceivedDelegate.barcodeReceived(fullLine.substring(4));
        return true;
    }
}
