/*
 * Connects to a Bluetooth device over an RFCOMM socket and exposes it as a command channel. The
 * inherited openSession first calls openSessionForCommunicationChannel, which creates the socket
 * in secure or insecure mode and connects it. It then calls startContinuousRead, which hands the
 * socket's input stream and the observable to a TaskRead running on a single-thread executor.
 * Writers get the socket's output stream through getOutputStream, which checks the connection
 * first. closeSession drops the reader, shuts the executor down and closes the socket, leaving
 * mSocket null so a later open starts fresh.
 */
package com.dravevan.android.api.ll;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObservableImpl;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObserver;
import com.dravevan.api.core.task.TaskRead;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmbiAndroidBluetoothController extends EmbiAndroidController {
	private static final String TAG = EmbiAndroidBluetoothController.class
			.getSimpleName();

	private static EmbiAndroidLog logger = new EmbiAndroidLog(TAG);

	/**
	 * Null until openSessionForCommunicationChannel creates it; closeSession sets it back to null
	 * on both its normal and its failing path.
	 */
	private BluetoothSocket mSocket;
	private TaskRead taskRead;
	private BluetoothDevice device;
	/**
	 * Set once at construction, it selects secure or insecure RFCOMM for every later open of this
	 * controller.
	 */
	private boolean secure;
	private ExecutorService executor;
	/**
	 * Shared by all instances; the same service record UUID is used in both secure and insecure
	 * mode.
	 */
	private static UUID applicationUUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Constructor with Observer argument
	 * 
	 * @param observer
	 *            {@link EmbiCoreCommandObserver}
	 */
	public EmbiAndroidBluetoothController(EmbiCoreCommandObserver observer,
			BluetoothDevice device, boolean secure) {
		// Each controller owns its own observable, seeded with the given observer, which the read
		// task later receives.
		this.observable = new EmbiCoreCommandObservableImpl();

		this.observable.addObserver(observer);
		this.device = device;
		this.secure = secure;
	}

	public OutputStream getOutputStream() throws EmbiDeviceException {
		try {
			// Only a connected socket hands out its stream; an unconnected one gives an
			// EmbiDeviceException with a SocketException cause, and an IOException from the socket
			// is wrapped the same way.
			if (mSocket.isConnected())
				return mSocket.getOutputStream();
			else
				throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
						"Write failed : Socket is not connected",
						(new SocketException("Socket not connected")));
		} catch (IOException e) {
			logger.e("ERROR", e);
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"IOException while using OutputStream", e);
		}
	}

	public void openSessionForCommunicationChannel()
			throws EmbiDeviceException {

		try {
			// Secure mode uses createRfcommSocketToServiceRecord, insecure mode the insecure
			// variant; both target the same UUID.
			if (secure) {
				logger.d("openSession : use Secure RFComm Mode");
				this.mSocket = device
						.createRfcommSocketToServiceRecord(applicationUUID);
			} else {
				logger.d("openSession : use Insecure RFComm Mode");
				this.mSocket = device
						.createInsecureRfcommSocketToServiceRecord(applicationUUID);
			}

			logger.d("openSession: calling connect on socket");
			this.mSocket.connect();
			logger.d("openSession: starting continuous read");
		} catch (IOException e) {
			logger.e("ERROR", e);
			// A socket that was created but failed to connect is closed before the error is
			// rethrown, so no half-open link is left behind.
			if (this.mSocket != null) {
				try {
					this.mSocket.close();
				} catch (IOException closeError) {
					// the connect error is the one reported
				}
			}
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"Connection to device failed with exception", e);
		}
	}

	public void startContinuousRead() throws EmbiDeviceException {
		// Start reading async
		executor = Executors.newSingleThreadExecutor();
		try {
			// The reader is built only on a connected socket; on either failure the exception
			// leaves before anything is submitted to the executor.
			if (mSocket.isConnected())
				this.taskRead = new TaskRead(mSocket.getInputStream(),
						this.observable);
			else
				throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
						"Read failed : Socket is not connected",
						(new SocketException("Socket not connected")));
		} catch (IOException e) {
			logger.e("ERROR", e);
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"IOException while using InputStream", e);
		}
		// The task runs on the executor's single thread, so reading goes on after this method
		// returns.
		executor.submit(this.taskRead);
	}

	public final synchronized void closeSession() throws EmbiDeviceException {
		if (this.taskRead != null)
			this.taskRead = null;
		// The reader ends when the socket closes; the executor then lets its thread end.
		if (this.executor != null)
			this.executor.shutdown();

		// Order matters: pending output is flushed before any stream or the socket is closed.
		// After an IOException, as on a dropped link, the socket is still closed and dropped.
		if (this.mSocket != null) {
			try {
				logger.d("closeSession: flush outputStream");
				this.mSocket.getOutputStream().flush();
				logger.d("closeSession: close inputStream");
				this.mSocket.getInputStream().close();
				logger.d("closeSession: close outputStream");
				this.mSocket.getOutputStream().close();
				logger.d("closeSession: close socket");
				this.mSocket.close();
				logger.d("closeSession: set socket to null");
				this.mSocket = null;
			} catch (IOException e) {
				logger.e("ERROR", e);
				try {
					this.mSocket.close();
				} catch (IOException closeError) {
					// the first error is the one reported
				}
				this.mSocket = null;
				throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
						"IOException encountered during session closure", e);
			}
		}
	}

}
