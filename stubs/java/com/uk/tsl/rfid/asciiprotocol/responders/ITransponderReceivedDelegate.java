package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Stand-in for the TSL ASCII protocol SDK's transponder callback.
 */
public interface ITransponderReceivedDelegate {
    void transponderReceived(TransponderData transponder, boolean moreAvailable);
}
