package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.reader.ReaderField;

/**
 * Stand-in for the TSL ASCII protocol SDK's AsciiCommander, with the reader it talks to: a TSL
 * 1128/1153/1166 handheld that connects to any Bluetooth device given. trigger() is the reader's
 * trigger: it reads the next barcode of stubs.reader.barcodes and inventories the tags of
 * stubs.reader.tags (stubs.reader.ReaderField), sending the reader's ASCII response lines
 * ("BC: ", "EP: ", "RI: ", "OK:") to the responders.
 */
public class AsciiCommander {

    public enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    /** The RSSI (dBm) the stand-in reader reports for every tag. */
    static final int RSSI = -55;

    private final List<IAsciiCommandResponder> responders = new CopyOnWriteArrayList<>();
    private BluetoothDevice device;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;

    public AsciiCommander(Context context) {
    }

    /** Connects to the device, or with null reconnects to the last one. */
    public void connect(BluetoothDevice device) {
        if (device != null) this.device = device;
        state = this.device != null ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    public void disconnect() {
        state = ConnectionState.DISCONNECTED;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    public void executeCommand(IAsciiCommand command) {
        if (!isConnected()) throw new IllegalStateException("Not connected");
    }

    public void addResponder(IAsciiCommandResponder responder) {
        responders.add(responder);
    }

    public void removeResponder(IAsciiCommandResponder responder) {
        responders.remove(responder);
    }

    public void addSynchronousResponder() {
    }

    /** Stand-in only: the reader's trigger is pulled. */
    public void trigger() {
        if (!isConnected()) return;
        String barcode = ReaderField.nextBarcode();
        if (barcode != null) send("BC: " + barcode);
        for (String epc : ReaderField.tags()) {
            send("EP: " + epc);
            send("RI: " + RSSI);
        }
        send("OK:");
    }

    private void send(String line) {
        for (IAsciiCommandResponder responder : responders) {
            try {
                responder.processReceivedLine(line, false);
            } catch (Exception e) {
                Log.w("AsciiCommander", line, e);
            }
        }
    }
}
