/*
 * Defines the session lifecycle shared by the device controllers: openSession connects the channel
 * and then starts the background reader, while each subclass supplies the transport-specific
 * steps.
 */
package com.dravevan.android.api.ll;

import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObservable;

import java.io.OutputStream;

public abstract class EmbiAndroidController {
	private static final String TAG = EmbiAndroidController.class
			.getSimpleName();
	private static final EmbiAndroidLog logger = new EmbiAndroidLog(TAG);

	protected EmbiCoreCommandObservable observable;

	/**
	 * Any exception from opening the channel, including an EmbiDeviceException, is wrapped in a
	 * new EmbiDeviceException. startContinuousRead runs only after the channel opened, and its own
	 * exceptions pass through unwrapped. Synchronized on this instance, as the subclasses'
	 * closeSession is.
	 */
	public final synchronized void openSession() throws EmbiDeviceException {
		try {
			openSessionForCommunicationChannel();
		} catch (Exception e) {
			logger.e("ERROR", e);
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR,
					"Connection to device failed with exception", e);
		}

		startContinuousRead();
	}

	public EmbiCoreCommandObservable getObservable() {
		return this.observable;
	}

	public abstract OutputStream getOutputStream() throws EmbiDeviceException;

	public abstract void closeSession() throws EmbiDeviceException;

	public abstract void startContinuousRead() throws EmbiDeviceException;

	public abstract void openSessionForCommunicationChannel()
			throws EmbiDeviceException;

}
