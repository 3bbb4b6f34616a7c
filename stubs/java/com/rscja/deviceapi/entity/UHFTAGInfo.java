package com.rscja.deviceapi.entity;

/**
 * Stand-in for the Chainway (rscja) SDK's UHFTAGInfo: one tag the UHF module read.
 */
public class UHFTAGInfo {

    private final String epc;
    private final String tid;
    private final String rssi;

    public UHFTAGInfo(String epc, String tid, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getRssi() {
        return rssi;
    }
}
