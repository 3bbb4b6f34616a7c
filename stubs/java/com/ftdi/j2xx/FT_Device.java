package com.ftdi.j2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for FTDI's D2xx device (com.ftdi.j2xx, not served by any registry): one opened USB
 * serial device over the stream pair D2xxManager was given. Reads wait for the bytes asked for
 * and come back short when the device is gone or a read of its stream times out.
 */
public class FT_Device {

	private final InputStream fromDevice;
	private final OutputStream toDevice;
	private volatile boolean open = true;
	private volatile boolean inTaskStopped;

	FT_Device(InputStream fromDevice, OutputStream toDevice) {
		this.fromDevice = fromDevice;
		this.toDevice = toDevice;
	}

	public boolean setBaudRate(int baudRate) {
		return open;
	}

	public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		return open;
	}

	public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
		return open;
	}

	public int write(byte[] data, int length) {
		try {
			toDevice.write(data, 0, length);
			toDevice.flush();
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	public int read(byte[] data, int length) {
		int count = 0;
		try {
			while (count < length) {
				int read = fromDevice.read(data, count, length - count);
				if (read < 0) {
					break;
				}
				count += read;
			}
		} catch (IOException e) {
			// the device is gone, or the read timed out: what was read so far
		}
		return count;
	}

	public boolean stoppedInTask() {
		return inTaskStopped;
	}

	public void stopInTask() {
		inTaskStopped = true;
	}

	public void restartInTask() {
		inTaskStopped = false;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
		try {
			fromDevice.close();
			toDevice.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
