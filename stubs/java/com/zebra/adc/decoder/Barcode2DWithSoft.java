package com.zebra.adc.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import stubs.reader.ReaderField;

/**
 * Stand-in for the Zebra soft decoder SDK's Barcode2DWithSoft, with the MBA5's imager: each
 * scan() reads the next line of stubs.reader.barcodes (stubs.reader.ReaderField) and reports it
 * on the main thread to the callback set at that time; length 0 when nothing was read.
 */
public class Barcode2DWithSoft {

    public interface ScanCallback {
        void onScanComplete(int flag, int length, byte[] data);
    }

    private static Barcode2DWithSoft instance;

    private volatile boolean      powerOn;
    private volatile ScanCallback scanCallback;

    public static synchronized Barcode2DWithSoft getInstance() {
        if (instance == null) instance = new Barcode2DWithSoft();
        return instance;
    }

    public boolean open(Context context) {
        powerOn = true;
        return true;
    }

    public boolean close() {
        powerOn = false;
        return true;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public boolean setParameter(int paramNum, int paramVal) {
        return powerOn;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void scan() {
        if (!powerOn) return;
        String barcode = ReaderField.nextBarcode();
        final byte[] data = barcode == null ? new byte[0] : barcode.getBytes(StandardCharsets.UTF_8);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (scanCallback != null) scanCallback.onScanComplete(data.length > 0 ? 1 : 0, data.length, data);
            }
        });
    }

    public void stopScan() {
    }
}
