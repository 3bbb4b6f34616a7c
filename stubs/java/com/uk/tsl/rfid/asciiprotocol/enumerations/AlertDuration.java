package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Stand-in for the TSL ASCII protocol SDK's AlertDuration (alert durations).
 */
public enum AlertDuration {
    SHORT, MEDIUM, LONG
}
