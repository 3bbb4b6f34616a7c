/*
 * Connects to a device over a TCP socket and exposes it as a command channel. The base class's
 * openSession first runs openSessionForCommunicationChannel, which connects to the stored address
 * and port. It then runs startContinuousRead, which gives the socket's input stream and the
 * observable to a TaskRead on a single-thread executor. getOutputStream serves writers once the
 * socket is connected, and closeSession stops the executor, flushes and closes the socket and
 * clears mSocket.
 */
package com.dravevan.android.api.ll;

import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObservableImpl;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObserver;
import com.dravevan.api.core.task.TaskRead;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmbiAndroidTCPIPController extends EmbiAndroidController {

	private static final String TAG = EmbiAndroidTCPIPController.class
			.getSimpleName();

	private static final EmbiAndroidLog logger = new EmbiAndroidLog(TAG);

	private String serverAddress;
	private int serverPort;
	/**
	 * Assigned before the connect is attempted, so after a failed connect it holds an unconnected
	 * socket until closeSession closes and clears it.
	 */
	private Socket mSocket;
	private TaskRead taskRead;
	private ExecutorService executor;

	public EmbiAndroidTCPIPController(EmbiCoreCommandObserver observer,
			String serverAddress, int serverPort) {
		this.observable = new EmbiCoreCommandObservableImpl();

		this.observable.addObserver(observer);
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	public OutputStream getOutputStream() throws EmbiDeviceException {
		try {
			// Only a connected socket hands out its stream; otherwise the error carries a
			// SocketException cause, and an IOException is wrapped the same way.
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

		logger.d("openSession: calling connect on socket");
		try {
			// A fresh socket is made for each open; the 7000 ms limit makes a timed-out connect
			// surface as an IOException, handled like any other connect failure.
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(this.serverAddress,
					this.serverPort), 7000);
		} catch (UnknownHostException e) {
			logger.e("ERROR", e);
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"Connection to device failed with exception", e);
		} catch (IOException e) {
			logger.e("ERROR", e);
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"Connection to device failed with exception", e);
		}

		logger.d("openSession: starting continuous read");
	}

	public void startContinuousRead() throws EmbiDeviceException {
		// Start reading async
		executor = Executors.newSingleThreadExecutor();
		try {
			// The reader is built only on a connected socket; on either failure the exception
			// leaves before anything is submitted.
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

		// Skipped when no open was ever attempted, so closing an unopened controller does nothing
		// beyond the executor step.
		if (this.mSocket != null) {
			try {
				logger.d("closeSession: flush outputStream");
				// Flush before close so buffered commands reach the device. Closing the socket
				// also closes both of its streams. After an IOException, as when it never
				// connected, the socket is still closed and dropped.
				this.mSocket.getOutputStream().flush();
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
