package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Stand-in for the TSL ASCII protocol SDK's responder: given each line the reader sends.
 */
public interface IAsciiCommandResponder {
    boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) throws Exception;
}
