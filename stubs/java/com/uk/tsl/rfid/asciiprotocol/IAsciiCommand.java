package com.uk.tsl.rfid.asciiprotocol;

/**
 * Stand-in for the TSL ASCII protocol SDK's command type, taken by AsciiCommander.executeCommand.
 */
public interface IAsciiCommand {
}
