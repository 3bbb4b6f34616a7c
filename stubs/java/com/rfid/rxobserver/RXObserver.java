package com.rfid.rxobserver;

import com.rfid.rxobserver.bean.RXInventoryTag;

/**
 * Stand-in for the ORCA50 RFID SDK's RXObserver: told of each tag an inventory round reads.
 */
public class RXObserver {

    public void onInventoryTag(RXInventoryTag tag) {
    }
}
