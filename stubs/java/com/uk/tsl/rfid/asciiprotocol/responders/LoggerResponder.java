package com.uk.tsl.rfid.asciiprotocol.responders;

import android.util.Log;

/**
 * Stand-in for the TSL ASCII protocol SDK's LoggerResponder: logs each line the reader sends.
 */
public class LoggerResponder implements IAsciiCommandResponder {

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        Log.d("LoggerResponder", fullLine);
        return false;
    }
}
