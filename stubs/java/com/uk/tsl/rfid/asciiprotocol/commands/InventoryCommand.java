package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.IAsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

/**
 * Stand-in for the TSL ASCII protocol SDK's InventoryCommand: the inventory settings sent to the
 * reader and, as a responder, the reader's transponder lines ("EP: " then "RI: ") passed to the
 * delegate.
 */
public class InventoryCommand implements IAsciiCommand, IAsciiCommandResponder {

    private int                          outputPower;
    private ITransponderReceivedDelegate transponderReceivedDelegate;
    private String                       epc;

    public void setOutputPower(int outputPower) {
        this.outputPower = outputPower;
    }

    public void setTransponderReceivedDelegate(ITransponderReceivedDelegate delegate) {
        this.transponderReceivedDelegate = delegate;
    }

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        if (fullLine.startsWith("EP: ")) {
            epc = fullLine.substring(4);
            return true;
        }
        if (fullLine.startsWith("RI: ") && epc != null) {
            if (transponderReceivedDelegate != null) {
                transponderReceivedDelegate.transponderReceived(
                    new TransponderData(epc, Integer.valueOf(fullLine.substring(4))), moreLinesAvailable);
            }
            epc = null;
            return true;
        }
        return false;
    }
}
