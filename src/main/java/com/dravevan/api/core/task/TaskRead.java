/*
 * Runs as a blocking loop on its own thread. It scans byte by byte for the start marker and reads
 * the fixed header after it. It takes the data length from the two size bytes as an unsigned
 * big-endian number, reads exactly that many data bytes, and passes the whole frame, header
 * included, to notifyCommandRead. A stream end inside a frame stops the loop without passing the
 * partial frame on. DISCONNECTED is posted once at the end, whether the stream ended or threw.
 */
package com.dravevan.api.core.task;

import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.api.core.constants.EmbiCoreAPIConstants;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObservable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the reader's frames, [SOF][cmd][flag][size MSB][size LSB][data], from the link and hands
 * each complete one to the observers. Bytes before a SOF are skipped. When the link ends or
 * fails, the observers are told DISCONNECTED and the task ends.
 */
public class TaskRead implements Runnable {

	private static final String TAG = TaskRead.class.getSimpleName();

	private final InputStream inputStream;
	private final EmbiCoreCommandObservable observable;
	private final EmbiAndroidLog logger;

	public TaskRead(InputStream inputStream, EmbiCoreCommandObservable observable) {
		this(inputStream, observable, new EmbiAndroidLog(TAG));
	}

	public TaskRead(InputStream inputStream, EmbiCoreCommandObservable observable, EmbiAndroidLog logger) {
		this.inputStream = inputStream;
		this.observable = observable;
		this.logger = logger;
	}

	@Override
	public void run() {
		try {
			int value;
			while ((value = inputStream.read()) >= 0) {
				// read returns 0 to 255 while SOF is a signed byte, so the value is cast before
				// comparing.
				if ((byte) value != EmbiCoreAPIConstants.SOF) {
					continue;
				}
				byte[] header = new byte[EmbiCoreAPIConstants.INDEX_DATA_ANSWER];
				header[0] = EmbiCoreAPIConstants.SOF;
				// The marker is already in place, so only the rest of the header is read, starting
				// at the command index.
				if (!readFully(header, EmbiCoreAPIConstants.INDEX_CMD_CODE, header.length - 1)) {
					break;
				}
				// The masks stop sign extension, so a size byte above 0x7F does not make the
				// length negative.
				int size = ((header[EmbiCoreAPIConstants.INDEX_SIZE_MSB] & EmbiCoreAPIConstants.MASK) << EmbiCoreAPIConstants.OCTET)
						| (header[EmbiCoreAPIConstants.INDEX_SIZE_LSB] & EmbiCoreAPIConstants.MASK);
				byte[] frame = new byte[header.length + size];
				System.arraycopy(header, 0, frame, 0, header.length);
				if (!readFully(frame, header.length, size)) {
					break;
				}
				observable.notifyCommandRead(frame);
			}
		} catch (IOException e) {
			logger.e("read: link lost", e);
		}
		logger.d("read: ended");
		observable.notifyStateChange(EmbiCoreAPIState.DISCONNECTED);
	}

	private boolean readFully(byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			// read may return fewer bytes than asked, so the loop moves the offset on until length
			// reaches zero or read reports the end.
			int count = inputStream.read(buffer, offset, length);
			if (count < 0) {
				return false;
			}
			offset += count;
			length -= count;
		}
		return true;
	}
}
