package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for FTDI's D2xx Android driver (com.ftdi.j2xx, not served by any registry): only the
 * members the app calls. The USB serial device is whatever stream pair was attached with
 * attachDevice (the EMBI reader stand-in gives one); with none attached there is no device and
 * openByUsbDevice returns null.
 */
public class D2xxManager {

	public static final byte FT_DATA_BITS_8 = 8;
	public static final byte FT_STOP_BITS_1 = 0;
	public static final byte FT_PARITY_NONE = 0;

	private static final D2xxManager INSTANCE = new D2xxManager();
	private static InputStream fromDevice;
	private static OutputStream toDevice;

	public static class D2xxException extends IOException {
		public D2xxException(String message) {
			super(message);
		}
	}

	public static class FtDeviceInfoListNode {
	}

	/** Plugs a device in: bytes it sends come from fromDevice, bytes written to it go to toDevice. */
	public static synchronized void attachDevice(InputStream fromDevice, OutputStream toDevice) {
		D2xxManager.fromDevice = fromDevice;
		D2xxManager.toDevice = toDevice;
	}

	public static D2xxManager getInstance(Context context) throws D2xxException {
		return INSTANCE;
	}

	public synchronized int createDeviceInfoList(Context context) {
		return fromDevice != null ? 1 : 0;
	}

	public synchronized int getDeviceInfoList(int numberOfDevices, FtDeviceInfoListNode[] deviceList) {
		for (int i = 0; i < numberOfDevices; i++) {
			deviceList[i] = new FtDeviceInfoListNode();
		}
		return numberOfDevices;
	}

	public synchronized FT_Device openByUsbDevice(Context context, UsbDevice device) {
		return fromDevice != null ? new FT_Device(fromDevice, toDevice) : null;
	}
}
