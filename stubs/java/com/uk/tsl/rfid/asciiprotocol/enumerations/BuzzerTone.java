package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Stand-in for the TSL ASCII protocol SDK's BuzzerTone (buzzer tones).
 */
public enum BuzzerTone {
    LOW, MEDIUM, HIGH
}
