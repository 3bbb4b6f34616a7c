package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Stand-in for the TSL ASCII protocol SDK's TransponderData: one tag the reader saw.
 */
public class TransponderData {

    private final String  epc;
    private final Integer rssi;

    public TransponderData(String epc, Integer rssi) {
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEpc() {
        return epc;
    }

    public Integer getRssi() {
        return rssi;
    }
}
