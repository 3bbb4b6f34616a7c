package com.dravevan.android.api.ll;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.api.core.constants.EmbiCoreAPIConstants;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObservableImpl;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObserver;
import com.dravevan.api.core.task.TaskRead;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Controller for an FTDI USB serial adapter reached through the D2xx driver. Streams exist only
 * after openSessionForCommunicationChannel.
 */
public class EmbiAndroidOtgController extends EmbiAndroidController {
	private static final String TAG = EmbiAndroidOtgController.class
			.getSimpleName();

	private static final EmbiAndroidLog logger = new EmbiAndroidLog(TAG);

	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private Context context;

	private D2xxManager ftD2xx = null;
	private TaskRead taskRead;
	private UsbDevice device;
	private int baudRate;
	private FT_Device ftDev;
	private ExecutorService executor;

	/**
	 * Every write pauses the driver's own input task and restarts it afterwards, even if it was
	 * not running before. write(byte[], int, int) is not overridden, so it falls back to one
	 * write(int) per byte, and so to one stop/restart per byte.
	 */
	private class OtgOutputStream extends OutputStream {

		@Override
		public void write(int value) throws IOException {
			ByteBuffer bb = ByteBuffer.allocate(1);
			// Only the low 8 bits are sent, e.g. 0x1FF goes out as 0xFF.
			bb.put((byte) value);

			if (!ftDev.stoppedInTask())
				ftDev.stopInTask();

			ftDev.write(bb.array(), bb.array().length);

			ftDev.restartInTask();
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			if (!ftDev.stoppedInTask())
				ftDev.stopInTask();

			ByteBuffer bb = ByteBuffer.allocate(buffer.length);
			bb.put(buffer);

			ftDev.write(bb.array(), bb.array().length);

			ftDev.restartInTask();
		}
	}

	private class OtgInputStream extends InputStream {

		@Override
		public int read() throws IOException {
			byte[] tmp = new byte[1];
			int intSize = ftDev.read(tmp, 1);
			// A read that timed out with nothing is an idle device: it reads again while the
			// device is open and the reader is not interrupted by closeSession.
			while (intSize == 0 && ftDev.isOpen() && !Thread.currentThread().isInterrupted())
				intSize = ftDev.read(tmp, 1);
			// Masking keeps the result in 0..255, e.g. byte -1 comes back as 255. Any other count
			// is reported as -1, which readers treat as end of stream.
			if (intSize == 1)
				return tmp[0] & EmbiCoreAPIConstants.MASK;
			else
				return -1;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			int intSize = ftDev.read(buffer, buffer.length);
			// As in read(): a read that timed out with nothing is read again.
			while (intSize == 0 && buffer.length > 0 && ftDev.isOpen()
					&& !Thread.currentThread().isInterrupted())
				intSize = ftDev.read(buffer, buffer.length);
			// A short read returns the bytes it got; nothing from a closed device is -1.
			if (intSize > 0 || intSize == buffer.length)
				return intSize;
			else
				return -1;
		}
	}

	public EmbiAndroidOtgController(UsbDevice device, int baudRate,
			EmbiCoreCommandObserver observer, Context context) {
		this.observable = new EmbiCoreCommandObservableImpl();

		this.observable.addObserver(observer);
		this.context = context;
		this.device = device;
		this.baudRate = baudRate;

		// get the instance of ftdi device
		try {
			// Driver errors here are only logged, so construction always succeeds.
			ftD2xx = D2xxManager.getInstance(context);
			int devCount = ftD2xx.createDeviceInfoList(context);
			D2xxManager.FtDeviceInfoListNode[] deviceList = new D2xxManager.FtDeviceInfoListNode[devCount];
			ftD2xx.getDeviceInfoList(devCount, deviceList);
		} catch (D2xxManager.D2xxException ex) {
			Log.v(TAG, "useDriver: D2xxManager.  " + ex.getMessage());
		}
	}

	public OutputStream getOutputStream() throws EmbiDeviceException {
		if (mOutputStream != null)
			return mOutputStream;
		else
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"Couldn't open output stream for usb device", new Exception(
							"Usb Device output stream opening failed"));
	}

	public void openSessionForCommunicationChannel()
			throws EmbiDeviceException {
			// For FTDI cables
			logger.d("openSession: calling open FTDI device");

			ftDev = ftD2xx.openByUsbDevice(context, device);
			// A null device means the open failed; nothing after this line runs then.
			if (ftDev == null)
				throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
						"Impossible to connect to usb device.", new Exception());

			ftDev.setBaudRate(baudRate);
			// The line is set to 8 data bits, 1 stop bit and no parity. 0x11 and 0x13 are the
			// ASCII XON and XOFF characters.
			ftDev.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8,
					D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE);
			ftDev.setFlowControl((short) 0, (byte) 0x11,
					(byte) 0x13);

			// The streams are created last, so getOutputStream keeps throwing until the device is
			// fully configured.
			mOutputStream = new OtgOutputStream();
			mInputStream = new OtgInputStream();

			logger.d("openSession: starting continuous read");
	}

	public void startContinuousRead() throws EmbiDeviceException {
		// Start reading async
		executor = Executors.newSingleThreadExecutor();
		this.taskRead = new TaskRead(mInputStream, this.observable,logger);
		executor.submit(this.taskRead);
	}

	public final synchronized void closeSession() throws EmbiDeviceException {
		// The reader is interrupted and its executor shut down, then closeSession waits at most
		// 1000 ms for it to end. If interrupted, it throws before the device is closed.
		executor.shutdownNow();
		if (!executor.isTerminated()) {
			try {
				executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
						"Error during closing USB Device.", e);
			}
		}

		if (this.taskRead != null)
			this.taskRead = null;

		if (this.ftDev.isOpen()) {
			logger.v("closeSession: close ftdi device");
			// The input task is stopped before close, matching how the stream writes handle it.
			if (!this.ftDev.stoppedInTask())
				this.ftDev.stopInTask();
			this.ftDev.close();
		}

		try {
			logger.d("closeSession: close inputStream");
			// Neither stream class overrides close, so these calls do not touch the device, which
			// was closed above.
			mInputStream.close();
			logger.d("closeSession: close outputStream");
			mOutputStream.close();
		} catch (IOException e) {
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"Error during closing inputstream and outputstream of USB Device.", e);
		}
	}

}
