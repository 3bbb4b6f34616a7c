package com.dravevan.api.core;

import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.api.core.constants.EmbiCoreAPICommand;
import com.dravevan.api.core.constants.EmbiCoreAPIConstants;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.dto.EmbiNotificationDTO;
import com.dravevan.api.core.dto.EmbiTagDTO;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObservable;
import com.dravevan.api.core.utils.EmbiCoreAPITools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the reader's commands to the link and parses its answers. A request is the template of
 * EmbiCoreAPIConstants followed by its payload; an answer is
 * [SOF][cmd][flag][size MSB][size LSB][data], where flag 0x00 means success and any other value is
 * the reader's error code. Inventory v2 data is a run of tag records [EPC length][EPC][RSSI].
 */
public class EmbiCoreAPI {

	private static final String API_CORE_VERSION = "4.11";
	private static final byte FLAG_SUCCESS = 0x00;

	private final OutputStream outputStream;
	private final EmbiCoreCommandObservable observable;
	private final EmbiAndroidLog logger;

	public EmbiCoreAPI(OutputStream outputStream, EmbiCoreCommandObservable observable, EmbiAndroidLog logger) {
		this.outputStream = outputStream;
		this.observable = observable;
		this.logger = logger;
	}

	public String getApiCoreVersion() {
		return API_CORE_VERSION;
	}

	public void ping() throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgPing());
	}

	public void getFirmwareVersion() throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgGetFirmwareVersion());
	}

	/**
	 * Starts the continuous inventory: the reader acknowledges, then sends the tags it sees until
	 * stopOperation.
	 */
	public void startInventory2() throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgStartInventoryV2());
	}

	public void stopOperation() throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgStopOperation());
	}

	/**
	 * Empties the reader's list of tags already reported, so that they are reported again.
	 */
	public void eraseTagList() throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgEraseTagList());
	}

	public void setConfigSound(int soundMode) throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgSetConfigSound(), (byte) soundMode);
	}

	/**
	 * Seven payload bytes: power (2, high byte first), sound, two one-byte settings and a
	 * two-byte one.
	 */
	public void setConfiguration(int power, int sound, int setting3, int setting4, int setting5)
			throws EmbiDeviceException {
		send(EmbiCoreAPIConstants.getRktMsgSetConfiguration(),
				(byte) (power >> EmbiCoreAPIConstants.OCTET), (byte) power, (byte) sound, (byte) setting3,
				(byte) setting4, (byte) (setting5 >> EmbiCoreAPIConstants.OCTET), (byte) setting5);
	}

	private synchronized void send(byte[] template, byte... payload) throws EmbiDeviceException {
		byte[] frame = Arrays.copyOf(template, template.length + payload.length);
		System.arraycopy(payload, 0, frame, template.length, payload.length);
		try {
			outputStream.write(frame);
			outputStream.flush();
		} catch (IOException e) {
			logger.e("send: write failed", e);
			throw new EmbiDeviceException(EmbiCoreAPIState.ERROR, "Write to device failed", e);
		}
		if (observable != null) {
			observable.notifyCommandWrite(frame);
		}
	}

	/**
	 * Parses one answer or notification frame. A short or malformed frame is no success.
	 */
	public EmbiNotificationDTO generateNotification(byte[] frame) {
		EmbiNotificationDTO notification = new EmbiNotificationDTO();
		if (frame.length > EmbiCoreAPIConstants.INDEX_CMD_CODE) {
			notification.setCommand(frame[EmbiCoreAPIConstants.INDEX_CMD_CODE]);
		}
		if (frame.length < EmbiCoreAPIConstants.INDEX_DATA_ANSWER || frame[0] != EmbiCoreAPIConstants.SOF) {
			return notification;
		}
		int size = ((frame[EmbiCoreAPIConstants.INDEX_SIZE_MSB] & EmbiCoreAPIConstants.MASK) << EmbiCoreAPIConstants.OCTET)
				| (frame[EmbiCoreAPIConstants.INDEX_SIZE_LSB] & EmbiCoreAPIConstants.MASK);
		if (frame.length < EmbiCoreAPIConstants.INDEX_DATA_ANSWER + size) {
			return notification;
		}
		byte[] data = Arrays.copyOfRange(frame, EmbiCoreAPIConstants.INDEX_DATA_ANSWER,
				EmbiCoreAPIConstants.INDEX_DATA_ANSWER + size);
		notification.setSuccess(frame[EmbiCoreAPIConstants.INDEX_FLAG_RESULT_ANSWER] == FLAG_SUCCESS);

		byte command = notification.getCommand();
		if (command == EmbiCoreAPICommand.GET_FIRMWARE_VERSION.getCommand() && size >= 2) {
			notification.setResultStringArrayData(new String[] {
					(frame[EmbiCoreAPIConstants.INDEX_MAJOR_RELEASE] & EmbiCoreAPIConstants.MASK)
							+ EmbiCoreAPIConstants.RELEASE_SEP
							+ (frame[EmbiCoreAPIConstants.INDEX_MINOR_RELEASE] & EmbiCoreAPIConstants.MASK) });
		} else if (command == EmbiCoreAPICommand.START_INVENTORY_v2.getCommand()) {
			EmbiTagDTO[] tags = parseTagRecords(data);
			if (tags == null) {
				notification.setSuccess(false);
			}
			notification.setTagDTOArray(tags);
		} else if (size > 0) {
			int[] values = new int[size];
			for (int i = 0; i < size; i++) {
				values[i] = data[i] & EmbiCoreAPIConstants.MASK;
			}
			notification.setResultIntegerArrayData(values);
		}
		return notification;
	}

	/**
	 * Tag records [EPC length][EPC][RSSI as a signed byte]; null when a record is cut short.
	 */
	private static EmbiTagDTO[] parseTagRecords(byte[] data) {
		List<EmbiTagDTO> tags = new ArrayList<EmbiTagDTO>();
		int index = 0;
		while (index < data.length) {
			int epcLength = data[index] & EmbiCoreAPIConstants.MASK;
			int rssiIndex = index + 1 + epcLength;
			if (rssiIndex >= data.length) {
				return null;
			}
			tags.add(new EmbiTagDTO(EmbiCoreAPITools.byteToHexString(Arrays.copyOfRange(data, index + 1, rssiIndex)),
					data[rssiIndex]));
			index = rssiIndex + 1;
		}
		return tags.toArray(new EmbiTagDTO[0]);
	}
}
