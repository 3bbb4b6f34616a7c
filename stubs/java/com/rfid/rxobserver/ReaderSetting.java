package com.rfid.rxobserver;

/**
 * Stand-in for the ORCA50 RFID SDK's ReaderSetting (the UHF module's settings).
 */
public class ReaderSetting {

    public static ReaderSetting newInstance() {
        return new ReaderSetting();
    }
}
