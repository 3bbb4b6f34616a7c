package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Stand-in for the TSL ASCII protocol SDK's TriState (yes/no/unset option).
 */
public enum TriState {
    NOT_SPECIFIED, YES, NO
}
