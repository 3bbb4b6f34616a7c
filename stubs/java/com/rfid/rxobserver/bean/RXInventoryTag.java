package com.rfid.rxobserver.bean;

/**
 * Stand-in for the ORCA50 RFID SDK's RXInventoryTag: one tag an inventory round read.
 */
public class RXInventoryTag {

    public String strEPC;
    public String strRSSI;

    public RXInventoryTag(String strEPC, String strRSSI) {
        this.strEPC = strEPC;
        this.strRSSI = strRSSI;
    }
}
