/*
 * Holds the fixed values and request templates of a byte-framed reader protocol. Each request
 * template starts with SOF and then a command code taken from EmbiCoreAPICommand. Most templates
 * then carry a two-byte length, high byte first; any payload follows that length. Responses are
 * read through the index constants instead: SOF at 0, command at 1, result flag at 2, size at 3
 * and 4, and data from 5. The masks, CRC values and hex table fit byte-to-number and byte-to-text
 * conversion, and three command lists group codes as read, search or stop.
 */
package com.dravevan.api.core.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, and the private constructor below blocks instantiation, so each value is
 * reached through the class name.
 */
public class EmbiCoreAPIConstants {

	/**
	 * Constantes min: Ne pas modifier
	 */
	public static final byte SOF = (byte) 0xAA;

	/**
	 * Radix 16 for hexadecimal text: parsing "1A" in this base gives 26, and each hex digit stands
	 * for 4 of a byte's 8 bits.
	 */
	public static final int HEXA_SIZE = 16;

	public static final int NUMBER_MAX_OF_TAGS_IN_LIST = 10;

	/**
	 * Bits per byte, the shift that joins or splits a two-byte value: (0x01 << 8) | 0x2C gives
	 * 300, and 300 >> 8 gives back 0x01 as the high byte.
	 */
	public static final int OCTET = 8;

	/**
	 * Number of distinct byte values; adding it to a negative Java byte yields the unsigned value,
	 * so (byte) 0xAA, stored as -86, becomes 170.
	 */
	public static final int BYTE_VALUE = 256;

	/**
	 * Half of BYTE_VALUE: Java bytes run from -128 to 127, so 128 is the distance from the lowest
	 * signed value up to zero.
	 */
	public static final int BYTE_GAP = 128;

	/**
	 * Top bit of a 16-bit register; in a bitwise CRC-16 the register shifts left and is XORed with
	 * the polynomial whenever this bit was set before the shift.
	 */
	public static final int CRC_MASK = 0x8000;

	/**
	 * 0x1021 is the well-known CRC-16-CCITT generator polynomial; with CRC_MASK and MASK_LONG it
	 * fixes a 16-bit checksum, so changing any of the three changes every checksum computed from
	 * them.
	 */
	public static final int CRC_POLYNOME = 0x1021;

	/**
	 * Top bit of a single byte, which suits walking a byte's bits from most significant down:
	 * 0x80, 0x40, and so on to 0x01 after seven right shifts.
	 */
	public static final int CRC_INIT_BIT = 0x80;

	/**
	 * Keeps a value to its low 16 bits: 0x12345 & 0xFFFF is 0x2345. An int register shifted left
	 * grows past 16 bits unless it is masked this way.
	 */
	public static final int MASK_LONG = 0xFFFF;

	public static final int MASK_SIGN = 0x10;

	/**
	 * & MASK turns a signed byte into 0 to 255 without a branch: -86 & 0xFF is 170, the same
	 * result as adding BYTE_VALUE.
	 */
	public static final int MASK = 0xFF;

	/**
	 * MASK_A (0xF0) and MASK_B (0x0F) split a byte into nibbles: for 0xAA, (0xAA & 0xF0) >> 4 is
	 * 10 and 0xAA & 0x0F is 10, and each is an index into HEXA_STRING that gives 'A'.
	 */
	public static final int MASK_A = 240;

	public static final int MASK_B = 15;

	/**
	 * Offset of the command code in both request templates and responses, right after SOF at
	 * offset 0; each template below places getCommand() here.
	 */
	public static final int INDEX_CMD_CODE = 1;

	/**
	 * In responses the size sits at 3 and 4 because offset 2 holds the result flag; request
	 * templates have no flag and carry their length at 2 and 3. A size of 0x00 0x1A reads as (0 <<
	 * OCTET) | 0x1A = 26, so the data runs from offset 5 to 30.
	 */
	public static final int INDEX_SIZE_MSB = 3;

	public static final int INDEX_SIZE_LSB = 4;

	public static final int LENGTH_OF_DEFAULT_HEADER = 6;

	public static final int LENGTH_OF_GET_BATTERY_LEVEL = 7;

	public static final int LENGTH_OF_READ_TAG_FOUND_HEADER = 5;

	/**
	 * Five entries: the length of each *_DEFAULT_PARAMETERS array and one more than
	 * PARAM_TIME_OUT_INDEX (4).
	 */
	public static final int LENGTH_OF_PARAMETERS_ARRAY = 5;

	public static final int LENGTH_INFORMATIONS_ARRAY = 5;

	public static final int LENGTH_OF_SET_BLUETOOTH_NAME_2A = 20;

	/**
	 * Six bytes, the same as the length declared by the setAntennaConfigurationFrame template
	 * (0x00 0x06).
	 */
	public static final int ANTENNA_CONFIGURATION_SIZE_FOR_ANTENNA = 6;

	public static final int REQUEST_RFIDS_SEARCH_SIZE = 5;

	public static final int INDEX_TAG_SIZE = 5;

	/**
	 * The flag takes the slot where request templates keep their length high byte, so a request
	 * template and its response cannot share length offsets.
	 */
	public static final int INDEX_FLAG_RESULT_ANSWER = 2;

	public static final int LENGTH_OF_SGTIN = 16;

	/**
	 * Constante des commandes de l'api
	 */

	public static final String RELEASE_SEP = ".";

	/**
	 * Twelve bytes, the same as the payload length declared by the startSearchTagFrame template
	 * (0x00 0x0C).
	 */
	public static final int DEFAULT_TAG_LENGTH = 12;

	/**
	 * Three plain status codes, 0, 1 and 2; 0x01 | 0x02 gives 3, which none of them names.
	 */
	public static final int DEVICE_STATUS_NONE = 0x00;
	public static final int DEVICE_STATUS_START_INVENTORY = 0x01;
	public static final int DEVICE_STATUS_STOP = 0x02;

	// Connection states
	public static final int STATE_DISCONNECTED = -1;
	/**
	 * The connection states are -1, 0, 2 and 3, with no 1, so they are labels to compare with ==,
	 * not consecutive positions; a table indexed 0 to 3 would hold a slot no state uses and have
	 * no place for -1.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// Memory banks
	public static final int BANK_RESERVED = 0;
	/**
	 * Together with BANK_RESERVED, these are the four EPC Gen2 memory bank codes 0 to 3, which fit
	 * that standard's two-bit bank field.
	 */
	public static final int BANK_EPC = 1;
	public static final int BANK_TID = 2;
	public static final int BANK_USER_MEMORY = 3;

	/**
	 * UHF Regions Constant
	 */
	public final static String UHF_REGION_EUROPE = "00";
	/**
	 * Region codes are two-character strings from "00" to "07", so they match only on exact text
	 * with String.equals: neither "5" nor the int 5 equals UHF_REGION_INDONESIA.
	 */
	public final static String UHF_REGION_CHINA = "01";
	public final static String UHF_REGION_NORTH_AMERICA = "02";
	public final static String UHF_REGION_KOREA = "03";
	public final static String UHF_REGION_BRAZIL = "04";
	public final static String UHF_REGION_INDONESIA = "05";
	public final static String UHF_REGION_TAIWAN = "06";
	public final static String UHF_REGION_MALAYSIA = "07";

	/**
	 * Twelve positions, exactly the gap from INDEX_FIRMWARE_MAC_ADDRESS_ANSWER (15) to
	 * INDEX_FIRMWARE_SERIAL_NUMBER (27) in the information answer.
	 */
	public static final int LENGTH_MAC_ADDRESS = 12;

	/**
	 * Process Finisheur
	 */
	public static final String TOAST = "toast";
	public static final String BARCODE = "barCode";
	public static final String SGTIN = "SGTIN";
	/**
	 * A charset name held as text; methods that take a name string, such as
	 * String.getBytes(String), throw the checked UnsupportedEncodingException, unlike the
	 * StandardCharsets.UTF_8 overloads.
	 */
	public static final String UTF8 = "UTF-8";
	public static final long TIME_OUT = 3;

	/**
	 * Slots 0 to 3 hold the version, firmware date, firmware version and MAC;
	 * INFORMATION_FIRMWARE_SERIAL_NUMBER and INFORMATION_BLUETOOTH_FIRMWARE_VERSION near the end
	 * go on with 4 and 5.
	 */
	public static final int INFORMATIONS_VERSION_INDEX = 0;
	public static final int INFORMATIONS_FIRMWARE_DATE_INDEX = 1;
	public static final int INFORMATIONS_FIRMWARE_VERSION_INDEX = 2;
	public static final int INFORMATIONS_MAC_INDEX = 3;

	/**
	 * Private and empty, so no instance can be made, and nothing here depends on object state.
	 */
	private EmbiCoreAPIConstants() {
	}

	/**
	 * Fixed request template: SOF, then the command byte from EmbiCoreAPICommand, then
	 * the payload length 0x00 0x01. Each getter below returns the shared static array itself, not
	 * a copy. A caller that writes into it alters the template for every later call. Any payload
	 * must go into a new, longer array whose bytes agree with the declared length.
	 */
	private static final byte[] setHidCarrierReturnFrame = { SOF,
			EmbiCoreAPICommand.SET_HID_CARRIER_RETURN.getCommand(), (byte) 0x00, (byte) 0x01 };

	/**
	 * Returns a template that declares one payload byte, so a request built from it is complete
	 * only once that byte follows the four header bytes.
	 */
	public static byte[] getRktMsgSetHidCarrierReturn() {
		return setHidCarrierReturnFrame;
	}

	/**
	 * Get templates like this one declare length 0x00 0x00, so no payload byte follows the four
	 * header bytes.
	 */
	private static final byte[] getHidCarrierReturnFrame = { SOF,
			EmbiCoreAPICommand.GET_HID_CARRIER_RETURN.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetHidCarrierReturn() {
		return getHidCarrierReturnFrame;
	}

	/**
	 * Only SOF and the command: there are no length bytes, so the caller supplies both the
	 * two-byte length and the payload after the command code. The same holds for every two-byte
	 * template in this class.
	 */
	private static final byte[] setBluetoothPinCodeFrame = { SOF,
			EmbiCoreAPICommand.SET_BLUETOOTH_PIN_CODE.getCommand() };

	public static byte[] getRktMsgSetBluetoothPinCode() {
		return setBluetoothPinCodeFrame;
	}

	private static final byte[] setSpecialModeFrame = { SOF,
			EmbiCoreAPICommand.SET_SPECIAL_MODE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetSpecialMode() {
		return setSpecialModeFrame;
	}

	/**
	 * Declares three payload bytes, the same count as the get-GPIO response positions 5, 6 and 7
	 * defined near the end.
	 */
	private static final byte[] setGpioConfigurationFrame = { SOF,
			EmbiCoreAPICommand.SET_GPIO_CONFIGURATION.getCommand(), (byte) 0x00, (byte) 0x03 };

	public static byte[] getRktMsgSetGpioConfiguration() {
		return setGpioConfigurationFrame;
	}

	/**
	 * Unlike most get templates, this one declares one payload byte, which must follow the header.
	 */
	private static final byte[] getGpioConfigurationFrame = { SOF,
			EmbiCoreAPICommand.GET_GPIO_CONFIGURATION.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgGetGpioConfiguration() {
		return getGpioConfigurationFrame;
	}

	/**
	 * Declares five payload bytes, the same count as the INDEX_HID_SINGLE_MODE_OUTPUT_* positions
	 * 5 to 9.
	 */
	private static final byte[] setHidSingleModeOutputFrame = { SOF,
			EmbiCoreAPICommand.SET_HID_SINGLE_MODE_OUTPUT.getCommand(), (byte) 0x00, (byte) 0x05 };

	public static byte[] getRktMsgSetHidSingleModeOutput() {
		return setHidSingleModeOutputFrame;
	}

	private static final byte[] getHidSingleModeOutputFrame = { SOF,
			EmbiCoreAPICommand.GET_HID_SINGLE_MODE_OUTPUT.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetHidSingleModeOutput() {
		return getHidSingleModeOutputFrame;
	}

	private static final byte[] setHidSingleModeSeparatorFrame = { SOF,
			EmbiCoreAPICommand.SET_HID_SINGLE_MODE_SEPARATOR.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetHidSingleModeSeparator() {
		return setHidSingleModeSeparatorFrame;
	}

	private static final byte[] getHidSingleModeSeparatorFrame = { SOF,
			EmbiCoreAPICommand.GET_HID_SINGLE_MODE_SEPARATOR.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetHidSingleModeSeparator() {
		return getHidSingleModeSeparatorFrame;
	}

	private static final byte[] setHidMultipleModeSeparatorFrame = { SOF,
			EmbiCoreAPICommand.SET_HID_MULTIPLE_MODE_SEPARATOR.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetHidMultipleModeSeparator() {
		return setHidMultipleModeSeparatorFrame;
	}

	private static final byte[] getHidMultipleModeSeparatorFrame = { SOF,
			EmbiCoreAPICommand.GET_HID_MULTIPLE_MODE_SEPARATOR.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetHidMultipleModeSeparator() {
		return getHidMultipleModeSeparatorFrame;
	}

	/**
	 * Five payload bytes, equal to LENGTH_OF_PARAMETERS_ARRAY and to the five entries in each
	 * *_DEFAULT_PARAMETERS array.
	 */
	private static final byte[] setRfidConfigurationFrame = { SOF,
			EmbiCoreAPICommand.SET_RFID_CONFIGURATION.getCommand(), (byte) 0x00, (byte) 0x05 };

	public static byte[] getRktMsgSetRfidConfiguration() {
		return setRfidConfigurationFrame;
	}

	private static final byte[] getRfidConfigurationFrame = { SOF,
			EmbiCoreAPICommand.GET_RFID_CONFIGURATION.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetRfidConfiguration() {
		return getRfidConfigurationFrame;
	}

	private static final byte[] setRfidProfileFrame = { SOF,
			EmbiCoreAPICommand.SET_RFID_PROFILE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetRfidProfile() {
		return setRfidProfileFrame;
	}

	private static final byte[] getRfidProfileFrame = { SOF,
			EmbiCoreAPICommand.GET_RFID_PROFILE.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetRfidProfile() {
		return getRfidProfileFrame;
	}

	private static final byte[] eraseTagListFrame = { SOF, EmbiCoreAPICommand.ERASE_TAG_LIST.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgEraseTagList() {
		return eraseTagListFrame;
	}

	/**
	 * Its code is one of the three in LIST_CMDS_READ, so a membership test on that list counts it
	 * as a read.
	 */
	private static final byte[] startInventoryFrame = { SOF,
			EmbiCoreAPICommand.START_INVENTORY.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgStartInventory() {
		return startInventoryFrame;
	}

	/**
	 * LIST_CMDS_READ holds START_INVENTORY's code but not START_INVENTORY_v2's, so a check against
	 * that list does not match this command.
	 */
	private static final byte[] startInventoryV2Frame = { SOF,
			EmbiCoreAPICommand.START_INVENTORY_v2.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgStartInventoryV2() {
		return startInventoryV2Frame;
	}
	/**
	 * One of the three codes in LIST_CMDS_STOP, alongside the SL900A inventory stop and the
	 * barcode stop.
	 */
	private static final byte[] stopOperationFrame = { SOF, EmbiCoreAPICommand.STOP_OPERATION.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgStopOperation() {
		return stopOperationFrame;
	}

	private static final byte[] getFirmwareVersionFrame = { SOF,
			EmbiCoreAPICommand.GET_FIRMWARE_VERSION.getCommand(), (byte) 0x00, (byte) 0x00 };

	/**
	 * The answer to this request is read through INDEX_MAJOR_RELEASE (5) and INDEX_MINOR_RELEASE
	 * (6), the first two data bytes after the five-byte response header.
	 */
	public static byte[] getRktMsgGetFirmwareVersion() {
		return getFirmwareVersionFrame;
	}
	private static final byte[] getInformationFrame = { SOF,
			EmbiCoreAPICommand.GET_INFORMATION.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetInformation() {
		return getInformationFrame;
	}
	private static final byte[] getConfigurationFrame = { SOF,
			EmbiCoreAPICommand.GET_CONFIGURATION.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetConfiguration() {
		return getConfigurationFrame;
	}

	/**
	 * Declares seven payload bytes, while the matching get template just above declares none.
	 */
	private static final byte[] setConfigurationFrame = { SOF,
			EmbiCoreAPICommand.SET_CONFIGURATION.getCommand(), (byte) 0x00, (byte) 0x07 };

	public static byte[] getRktMsgSetConfiguration() {
		return setConfigurationFrame;
	}

	/**
	 * A get template that still declares one payload byte after its header.
	 */
	private static final byte[] getRfidProfileParametersFrame = { SOF,
			EmbiCoreAPICommand.GET_RFID_PROFILE_PARAMETERS.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgGetRfidProfileParameters() {
		return getRfidProfileParametersFrame;
	}

	/**
	 * The SL900A templates declare large fixed lengths: here 0x1a (26); FIFO read, battery level
	 * and sensor value use 0x1b (27); the set commands go up to 0x32 (50) for calibration data.
	 */
	private static final byte[] gen2IdsSl900aAccessFifoStatusFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_ACCESS_FIFO_STATUS.getCommand(), (byte) 0x00, (byte) 0x1a };

	public static byte[] getRktMsgGen2IdsSl900aAccessFifoStatus() {
		return gen2IdsSl900aAccessFifoStatusFrame;
	}

	private static final byte[] gen2IdsSl900aAccessFifoReadFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_ACCESS_FIFO_READ.getCommand(), (byte) 0x00, (byte) 0x1b };

	public static byte[] getRktMsgGen2IdsSl900aAccessFifoRead() {
		return gen2IdsSl900aAccessFifoReadFrame;
	}

	/**
	 * The only SL900A template without length bytes, so unlike its neighbours it needs the caller
	 * to write the length as well as the payload.
	 */
	private static final byte[] gen2IdsSl900aAccessFifoWriteFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_ACCESS_FIFO_WRITE.getCommand() };

	public static byte[] getRktMsgGen2IdsSl900aAccessFifoWrite() {
		return gen2IdsSl900aAccessFifoWriteFrame;
	}

	private static final byte[] gen2IdsSl900aGetBatteryLevelFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_GET_BATTERY_LEVEL.getCommand(), (byte) 0x00, (byte) 0x1b };

	public static byte[] getRktMsgGen2IdsSl900aGetBatteryLevel() {
		return gen2IdsSl900aGetBatteryLevelFrame;
	}

	private static final byte[] gen2IdsSl900aGetCalibrationDataFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_GET_CALIBRATION_DATA.getCommand(), (byte) 0x00, (byte) 0x1a };

	public static byte[] getRktMsgGen2IdsSl900aGetCalibrationData() {
		return gen2IdsSl900aGetCalibrationDataFrame;
	}

	private static final byte[] gen2IdsSl900aGetLogStateFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_GET_LOG_STATE.getCommand(), (byte) 0x00, (byte) 0x1a };

	public static byte[] getRktMsgGen2IdsSl900aGetLogState() {
		return gen2IdsSl900aGetLogStateFrame;
	}

	private static final byte[] gen2IdsSl900aGetMeasurementSetupFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_GET_MEASUREMENT_SETUP.getCommand(), (byte) 0x00, (byte) 0x1a };

	public static byte[] getRktMsgGen2IdsSl900aGetMeasurementSetup() {
		return gen2IdsSl900aGetMeasurementSetupFrame;
	}

	private static final byte[] gen2IdsSl900aGetSensorValueFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_GET_SENSOR_VALUE.getCommand(), (byte) 0x00, (byte) 0x1b };

	public static byte[] getRktMsgGen2IdsSl900aGetSensorValue() {
		return gen2IdsSl900aGetSensorValueFrame;
	}

	private static final byte[] gen2IdsSl900aEndLogFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_END_LOG.getCommand(), (byte) 0x00, (byte) 0x1a };

	public static byte[] getRktMsgGen2IdsSl900aEndLog() {
		return gen2IdsSl900aEndLogFrame;
	}

	private static final byte[] gen2IdsSl900aInitializeFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_INITIALIZE.getCommand(), (byte) 0x00, (byte) 0x21 };

	public static byte[] getRktMsgGen2IdsSl900aInitialize() {
		return gen2IdsSl900aInitializeFrame;
	}

	private static final byte[] gen2IdsSl900aSetCalibrationDataFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_SET_CALIBRATION_DATA.getCommand(), (byte) 0x00, (byte) 0x32 };

	public static byte[] getRktMsgGen2IdsSl900aSetCalibrationData() {
		return gen2IdsSl900aSetCalibrationDataFrame;
	}

	private static final byte[] gen2IdsSl900aSetLogLimitFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_SET_LOG_LIMIT.getCommand(), (byte) 0x00, (byte) 0x22 };

	public static byte[] getRktMsgGen2IdsSl900aSetLogLimit() {
		return gen2IdsSl900aSetLogLimitFrame;
	}

	private static final byte[] gen2IdsSl900aSetLogModeFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_SET_LOG_MODE.getCommand(), (byte) 0x00, (byte) 0x22 };

	public static byte[] getRktMsgGen2IdsSl900aSetLogMode() {
		return gen2IdsSl900aSetLogModeFrame;
	}

	private static final byte[] gen2IdsSl900aSetPasswordFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_SET_PASSWORD.getCommand(), (byte) 0x00, (byte) 0x1f };

	public static byte[] getRktMsgGen2IdsSl900aSetPassword() {
		return gen2IdsSl900aSetPasswordFrame;
	}

	private static final byte[] gen2IdsSl900aSetShelfLifeFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_SET_SHELF_LIFE.getCommand(), (byte) 0x00, (byte) 0x2d };

	public static byte[] getRktMsgGen2IdsSl900aSetShelfLife() {
		return gen2IdsSl900aSetShelfLifeFrame;
	}

	private static final byte[] gen2IdsSl900aSetSfeParametersFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_SET_SFE_PARAMETERS.getCommand(), (byte) 0x00, (byte) 0x24 };

	public static byte[] getRktMsgGen2IdsSl900aSetSfeParameters() {
		return gen2IdsSl900aSetSfeParametersFrame;
	}

	private static final byte[] gen2IdsSl900aStartLogFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_START_LOG.getCommand(), (byte) 0x00, (byte) 0x1a };

	public static byte[] getRktMsgGen2IdsSl900aStartLog() {
		return gen2IdsSl900aStartLogFrame;
	}

	private static final byte[] setSlaveOrMasterModeFrame = { SOF,
			EmbiCoreAPICommand.SET_SLAVE_OR_MASTER_MODE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetSlaveOrMasterMode() {
		return setSlaveOrMasterModeFrame;
	}

	private static final byte[] setInventoryModeFrame = { SOF,
			EmbiCoreAPICommand.SET_INVENTORY_MODE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetInventoryMode() {
		return setInventoryModeFrame;
	}

	private static final byte[] getBatteryLevelFrame = { SOF,
			EmbiCoreAPICommand.GET_BATTERY_LEVEL.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetBatteryLevel() {
		return getBatteryLevelFrame;
	}

	private static final byte[] getProductNameFrame = { SOF,
			EmbiCoreAPICommand.GET_PRODUCT_NAME.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetProductName() {
		return getProductNameFrame;
	}
	private static final byte[] triggerBootloaderFrame = { SOF,
			EmbiCoreAPICommand.TRIGGER_BOOTLOADER.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgTriggerBootloader() {
		return triggerBootloaderFrame;
	}

	private static final byte[] setProductNameFrame = { SOF,
			EmbiCoreAPICommand.SET_PRODUCT_NAME.getCommand() };

	public static byte[] getRktMsgSetProductName() {
		return setProductNameFrame;
	}

	/**
	 * Declares 0x0C (12) payload bytes, equal to DEFAULT_TAG_LENGTH; its code is listed in
	 * LIST_CMDS_SEARCH.
	 */
	private static final byte[] startSearchTagFrame = { SOF,
			EmbiCoreAPICommand.START_SEARCH_TAG.getCommand(), (byte) 0x00, (byte) 0x0C };

	public static byte[] getRktMsgStartSearchTag() {
		return startSearchTagFrame;
	}
	/**
	 * Declares 0x18 (24) payload bytes, twice DEFAULT_TAG_LENGTH; its code is also listed in
	 * LIST_CMDS_SEARCH.
	 */
	private static final byte[] startSearchTagWithMaskFrame = { SOF,
			EmbiCoreAPICommand.START_SEARCH_TAG_WITH_MASK.getCommand(), (byte) 0x00, (byte) 0x18 };

	public static byte[] getRktMsgStartSearchTagWithMask() {
		return startSearchTagWithMaskFrame;
	}

	private static final byte[] startSingleBarcodeFrame = { SOF,
			EmbiCoreAPICommand.START_SINGLE_BARCODE.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgStartSingleBarcode() {
		return startSingleBarcodeFrame;
	}

	private static final byte[] startMultipleBarcodeFrame = { SOF,
			EmbiCoreAPICommand.START_MULTIPLE_BARCODE.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgStartMultipleBarcode() {
		return startMultipleBarcodeFrame;
	}

	/**
	 * Its code appears in LIST_CMDS_READ, and the matching stop just below appears in
	 * LIST_CMDS_STOP.
	 */
	private static final byte[] gen2IdsSl900aStartInventoryFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_START_INVENTORY.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGen2IdsSl900aStartInventory() {
		return gen2IdsSl900aStartInventoryFrame;
	}

	private static final byte[] gen2IdsSl900aStopInventoryFrame = { SOF,
			EmbiCoreAPICommand.GEN2_IDS_SL900A_STOP_INVENTORY.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGen2IdsSl900aStopInventory() {
		return gen2IdsSl900aStopInventoryFrame;
	}

	private static final byte[] stopBarcodeFrame = { SOF, EmbiCoreAPICommand.STOP_BARCODE.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgStopBarcode() {
		return stopBarcodeFrame;
	}

	private static final byte[] setCommunicationModeFrame = { SOF,
			EmbiCoreAPICommand.SET_COMMUNICATION_MODE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetCommunicationMode() {
		return setCommunicationModeFrame;
	}

	private static final byte[] getCommunicationModeFrame = { SOF,
			EmbiCoreAPICommand.GET_COMMUNICATION_MODE.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetCommunicationMode() {
		return getCommunicationModeFrame;
	}

	private static final byte[] setConfigSoundFrame = { SOF,
			EmbiCoreAPICommand.SET_CONFIG_SOUND.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetConfigSound() {
		return setConfigSoundFrame;
	}

	private static final byte[] getConfigSoundFrame = { SOF,
			EmbiCoreAPICommand.GET_CONFIG_SOUND.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetConfigSound() {
		return getConfigSoundFrame;
	}

	private static final byte[] setRegionUhfFrame = { SOF,
			EmbiCoreAPICommand.SET_REGION_UHF.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetRegionUhf() {
		return setRegionUhfFrame;
	}

	private static final byte[] getRegionUhfFrame = { SOF,
			EmbiCoreAPICommand.GET_REGION_UHF.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetRegionUhf() {
		return getRegionUhfFrame;
	}

	private static final byte[] setChangeAntennaFrame = { SOF,
			EmbiCoreAPICommand.SET_CHANGE_ANTENNA.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetChangeAntenna() {
		return setChangeAntennaFrame;
	}

	private static final byte[] getChangeAntennaFrame = { SOF,
			EmbiCoreAPICommand.GET_CHANGE_ANTENNA.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetChangeAntenna() {
		return getChangeAntennaFrame;
	}

	/**
	 * Declares two payload bytes, while the get template that follows declares one; the baud-rate
	 * pair further down has the same two-and-one split.
	 */
	private static final byte[] setLedControlFrame = { SOF,
			EmbiCoreAPICommand.SET_LED_CONTROL.getCommand(), (byte) 0x00, (byte) 0x02 };

	public static byte[] getRktMsgSetLedControl() {
		return setLedControlFrame;
	}

	private static final byte[] getLedControlFrame = { SOF,
			EmbiCoreAPICommand.GET_LED_CONTROL.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgGetLedControl() {
		return getLedControlFrame;
	}

	private static final byte[] setCommunicationBaudrateFrame = { SOF,
			EmbiCoreAPICommand.SET_COMMUNICATION_BAUDRATE.getCommand(), (byte) 0x00, (byte) 0x02 };

	public static byte[] getRktMsgSetCommunicationBaudrate() {
		return setCommunicationBaudrateFrame;
	}

	private static final byte[] getCommunicationBaudrateFrame = { SOF,
			EmbiCoreAPICommand.GET_COMMUNICATION_BAUDRATE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgGetCommunicationBaudrate() {
		return getCommunicationBaudrateFrame;
	}

	private static final byte[] setButtonConfigFrame = { SOF,
			EmbiCoreAPICommand.SET_BUTTON_CONFIG.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetButtonConfig() {
		return setButtonConfigFrame;
	}

	private static final byte[] getButtonConfigFrame = { SOF,
			EmbiCoreAPICommand.GET_BUTTON_CONFIG.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetButtonConfig() {
		return getButtonConfigFrame;
	}

	private static final byte[] eraseTagSelectionFrame = { SOF,
			EmbiCoreAPICommand.ERASE_TAG_SELECTION.getCommand() };

	public static byte[] getRktMsgEraseTagSelection() {
		return eraseTagSelectionFrame;
	}

	private static final byte[] getKeyboardTypeFrame = { SOF,
			EmbiCoreAPICommand.GET_KEYBOARD_TYPE.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetKeyboardType() {
		return getKeyboardTypeFrame;
	}

	private static final byte[] setKeyboardTypeFrame = { SOF,
			EmbiCoreAPICommand.SET_KEYBOARD_TYPE.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetKeyboardType() {
		return setKeyboardTypeFrame;
	}

	private static final byte[] getSerialNumberFrame = { SOF,
			EmbiCoreAPICommand.GET_SERIAL_NUMBER.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetSerialNumber() {
		return getSerialNumberFrame;
	}

	private static final byte[] getBufferContentsFrame = { SOF,
			EmbiCoreAPICommand.GET_BUFFER_CONTENTS.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetBufferContents() {
		return getBufferContentsFrame;
	}

	/**
	 * A two-byte template whose code is in LIST_CMDS_SEARCH; as with the other two-byte templates,
	 * the length and payload are the caller's to add.
	 */
	private static final byte[] startSearchTagListFrame = { SOF,
			EmbiCoreAPICommand.START_SEARCH_TAG_LIST.getCommand() };

	public static byte[] getRktMsgStartSearchTagList() {
		return startSearchTagListFrame;
	}
	private static final byte[] pingFrame = { SOF, EmbiCoreAPICommand.PING.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	/**
	 * A zero-length request, the shortest form a four-byte template yields: SOF, command, 0x00,
	 * 0x00.
	 */
	public static byte[] getRktMsgPing() {
		return pingFrame;
	}
	private static final byte[] getButtonStatusFrame = { SOF,
			EmbiCoreAPICommand.GET_BUTTON_STATUS.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetButtonStatus() {
		return getButtonStatusFrame;
	}

	private static final byte[] setDeviceResetFrame = { SOF,
			EmbiCoreAPICommand.SET_DEVICE_RESET.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgSetDeviceReset() {
		return setDeviceResetFrame;
	}

	private static final byte[] setConfigSensorFrame = { SOF,
			EmbiCoreAPICommand.SET_CONFIG_SENSOR.getCommand(), (byte) 0x00, (byte) 0x01 };

	/**
	 * The getter's word order differs from the field's, but it returns the SET_CONFIG_SENSOR
	 * template.
	 */
	public static byte[] getRktMsgSetSensorConfig() {
		return setConfigSensorFrame;
	}

	private static final byte[] getConfigSensorFrame = { SOF,
			EmbiCoreAPICommand.GET_CONFIG_SENSOR.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetSensorConfig() {
		return getConfigSensorFrame;
	}

	private static final byte[] setInventoryBufferFrame = { SOF,
			EmbiCoreAPICommand.SET_INVENTORY_BUFFER.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetInventoryBuffer() {
		return setInventoryBufferFrame;
	}

	private static final byte[] getInventoryBufferFrame = { SOF,
			EmbiCoreAPICommand.GET_INVENTORY_BUFFER.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetInventoryBuffer() {
		return getInventoryBufferFrame;
	}
	private static final byte[] beepRequestFrame = { SOF, EmbiCoreAPICommand.BEEP_REQUEST.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgBeepRequest() {
		return beepRequestFrame;
	}
	private static final byte[] getTemperatureFrame = { SOF, EmbiCoreAPICommand.GET_TEMPERATURE.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetTemperature() {
		return getTemperatureFrame;
	}
	private static final byte[] getSensorSensitivityFrame = { SOF,
			EmbiCoreAPICommand.GET_SENSOR_SENSITIVITY.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetSensorSensitivity() {
		return getSensorSensitivityFrame;
	}

	private static final byte[] setSensorSensitivityFrame = { SOF,
			EmbiCoreAPICommand.SET_SENSOR_SENSITIVITY.getCommand(), (byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetSensorSensitivity() {
		return setSensorSensitivityFrame;
	}
	private static final byte[] gen2SetSelectFilterFrame = { SOF,
			EmbiCoreAPICommand.GEN2_SET_SELECT_FILTER.getCommand() };

	public static byte[] getRktMsgGEN2SetSelectFilter() {
		return gen2SetSelectFilterFrame;
	}
	private static final byte[] gen2GetSelectFilterFrame = { SOF,
			EmbiCoreAPICommand.GEN2_GET_SELECT_FILTER.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGEN2GetSelectFilter() {
		return gen2GetSelectFilterFrame;
	}

	/**
	 * The continuous and unitary GEN2 read, write, kill and lock templates from here on are all
	 * two bytes, SOF and command, with length and payload left to the caller.
	 */
	private static final byte[] gen2ContinuousReadFrame = { SOF,
			EmbiCoreAPICommand.GEN2_CONTINUOUS_READ_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2ContinuousRead() {
		return gen2ContinuousReadFrame;
	}
	private static final byte[] gen2ContinuousWriteFrame = { SOF,
			EmbiCoreAPICommand.GEN2_CONTINUOUS_WRITE_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2ContinuousWrite() {
		return gen2ContinuousWriteFrame;
	}
	private static final byte[] gen2ContinuousKillFrame = { SOF,
			EmbiCoreAPICommand.GEN2_CONTINUOUS_KILL_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2ContinuousKill() {
		return gen2ContinuousKillFrame;
	}
	private static final byte[] gen2ContinuousLockFrame = { SOF,
			EmbiCoreAPICommand.GEN2_CONTINUOUS_LOCK_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2ContinuousLock() {
		return gen2ContinuousLockFrame;
	}
	private static final byte[] gen2UnitaryReadFrame = { SOF, EmbiCoreAPICommand.GEN2_UNITARY_READ_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2UnitaryRead() {
		return gen2UnitaryReadFrame;
	}

	private static final byte[] gen2UnitaryWriteFrame = { SOF, EmbiCoreAPICommand.GEN2_UNITARY_WRITE_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2UnitaryWrite() {
		return gen2UnitaryWriteFrame;
	}
	private static final byte[] gen2UnitaryKillFrame = { SOF, EmbiCoreAPICommand.GEN2_UNITARY_KILL_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2UnitaryKill() {
		return gen2UnitaryKillFrame;
	}
	private static final byte[] gen2UnitaryLockFrame = { SOF, EmbiCoreAPICommand.GEN2_UNITARY_LOCK_OPERATION.getCommand() };

	public static byte[] getRktMsgGEN2UnitaryLock() {
		return gen2UnitaryLockFrame;
	}

	private static final byte[] getHidModeFrame = { SOF, EmbiCoreAPICommand.GET_HID_MODE.getCommand(), (byte) 0x00,
			(byte) 0x00 };

	public static byte[] getRktMsgGetHIDMode() {
		return getHidModeFrame;
	}

	private static final byte[] setHidModeFrame = { SOF, EmbiCoreAPICommand.SET_HID_MODE.getCommand(), (byte) 0x00,
			(byte) 0x01 };

	public static byte[] getRktMsgSetHIDMode() {
		return setHidModeFrame;
	}

	private static final byte[] setEpcSizeAndBufferSizeFrame = { SOF, EmbiCoreAPICommand.SET_EPC_SIZE_AND_BUFFER_SIZE.getCommand(),
			(byte) 0x00, (byte) 0x02 };

	public static byte[] getRktMsgSetEpcAndBufferSize() {
		return setEpcSizeAndBufferSizeFrame;
	}

	private static final byte[] getEpcSizeAndBufferSizeFrame = { SOF,
			EmbiCoreAPICommand.GET_EPC_SIZE_AND_BUFFER_SIZE.getCommand(), (byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetEpcAndBufferSize() {
		return getEpcSizeAndBufferSizeFrame;
	}

	private static final byte[] getZoneUhfFrame = { SOF, EmbiCoreAPICommand.GET_ZONE_UHF.getCommand(), (byte) 0x00,
			(byte) 0x00 };

	public static byte[] getRktMsgGetZoneUHF() {
		return getZoneUhfFrame;
	}

	private static final byte[] setZoneUhfFrame = { SOF, EmbiCoreAPICommand.SET_ZONE_UHF.getCommand(), (byte) 0x00,
			(byte) 0x01 };

	public static byte[] getRktMsgSetZoneUHF() {
		return setZoneUhfFrame;
	}

	private static final byte[] getWritePowerFrame = { SOF, EmbiCoreAPICommand.GET_WRITE_POWER.getCommand(), (byte) 0x00,
			(byte) 0x00 };

	public static byte[] getRktMsgGetWritePower() {
		return getWritePowerFrame;
	}

	private static final byte[] setWritePowerFrame = { SOF, EmbiCoreAPICommand.SET_WRITE_POWER.getCommand(), (byte) 0x00,
			(byte) 0x02 };

	public static byte[] getRktMsgSetWritePower() {
		return setWritePowerFrame;
	}

	private static final byte[] searchSingleTagFrame = { SOF, EmbiCoreAPICommand.SEARCH_SINGLE_TAG.getCommand() };

	public static byte[] getRktMsgSearchSingleTag() {
		return searchSingleTagFrame;
	}

	private static final byte[] searchSingleTagWithMaskFrame = { SOF, EmbiCoreAPICommand.SEARCH_SINGLE_TAG_WITH_MASK.getCommand() };

	public static byte[] getRktMsgSearchSingleTagWithMask() {
		return searchSingleTagWithMaskFrame;
	}

	private static final byte[] searchMultipleTagFrame = { SOF, EmbiCoreAPICommand.SEARCH_MULTIPLE_TAG.getCommand() };

	public static byte[] getRktMsgSearchMutipleTag() {
		return searchMultipleTagFrame;
	}

	private static final byte[] getChannelFrame = { SOF, EmbiCoreAPICommand.GET_CHANNEL.getCommand(), (byte) 0x00,
			(byte) 0x00 };

	public static byte[] getRktMsgGetChannel() {
		return getChannelFrame;
	}

	private static final byte[] setChannelFrame = { SOF, EmbiCoreAPICommand.SET_CHANNEL.getCommand(), (byte) 0x00,
			(byte) 0x01 };

	public static byte[] getRktMsgSetChannel() {
		return setChannelFrame;
	}

	private static final byte[] getFrequencyListFrame = { SOF, EmbiCoreAPICommand.GET_FREQUENCY_LIST.getCommand(), (byte) 0x00,
			(byte) 0x00 };

	public static byte[] getRktMsgGetFrequencyList() {
		return getFrequencyListFrame;
	}

	private static final byte[] setAntennaConfigurationFrame = { SOF, EmbiCoreAPICommand.SET_ANTENNA_CONFIGURATION.getCommand(),
			(byte) 0x00, (byte) 0x06 };

	public static byte[] getRktMsgSetAntennaConfiguration() {
		return setAntennaConfigurationFrame;
	}

	/**
	 * Declares two payload bytes even though it is a get request.
	 */
	private static final byte[] getAntennaConfigurationFrame = { SOF, EmbiCoreAPICommand.GET_ANTENNA_CONFIGURATION.getCommand(),
			(byte) 0x00, (byte) 0x02 };

	public static byte[] getRktMsgGetAntennaConfiguration() {
		return getAntennaConfigurationFrame;
	}
	private static final byte[] setSensorReadTimeFrame = { SOF, EmbiCoreAPICommand.SET_SENSOR_READ_TIME.getCommand(),
			(byte) 0x00, (byte) 0x01 };

	public static byte[] getRktMsgSetSensorReadTime() {
		return setSensorReadTimeFrame;
	}
	private static final byte[] getSensorReadTimeFrame = { SOF, EmbiCoreAPICommand.GET_SENSOR_READ_TIME.getCommand(),
			(byte) 0x00, (byte) 0x00 };

	public static byte[] getRktMsgGetSensorReadTime() {
		return getSensorReadTimeFrame;
	}

	/**
	 * Wrapping Arrays.asList in a new ArrayList gives a resizable list, and final fixes only the
	 * reference, so an add or remove changes the group for every reader. The elements are Byte, so
	 * contains must get a byte: an int argument boxes to Integer and never matches.
	 */
	public static final List<Byte>  LIST_CMDS_READ = new ArrayList<Byte>(Arrays.asList(EmbiCoreAPICommand.START_INVENTORY.getCommand(),
			EmbiCoreAPICommand.START_SINGLE_BARCODE.getCommand(),
			EmbiCoreAPICommand.GEN2_IDS_SL900A_START_INVENTORY.getCommand()));

	/**
	 * All three search commands: the two search-tag templates with a declared length and the
	 * two-byte list template.
	 */
	public static final List<Byte>  LIST_CMDS_SEARCH = new ArrayList<Byte>(Arrays.asList(EmbiCoreAPICommand.START_SEARCH_TAG.getCommand(),
			EmbiCoreAPICommand.START_SEARCH_TAG_LIST.getCommand(),
			EmbiCoreAPICommand.START_SEARCH_TAG_WITH_MASK.getCommand()));

	/**
	 * Three stop codes; a lookup for any code not listed, or for an int rather than a byte, finds
	 * nothing here.
	 */
	public static final List<Byte>  LIST_CMDS_STOP = new ArrayList<Byte>(Arrays.asList(EmbiCoreAPICommand.STOP_OPERATION.getCommand(),
			EmbiCoreAPICommand.GEN2_IDS_SL900A_STOP_INVENTORY.getCommand(),
			EmbiCoreAPICommand.STOP_BARCODE.getCommand()));

	/**
	 * Read through the PARAM_*_INDEX constants: entry 0 is power (2600 here), 1 is the Q factor,
	 * where 0xFF equals PARAM_Q_FACTOR_AUTO_VALUE, 2 session, 3 Miller and 4 time-out (250). Only
	 * power and session differ between the four arrays.
	 */
	public static final int EMBICONNECT_DEFAULT_PARAMETERS[] = new int[] { 2600,
			0xFF, 0x00, 0x04, 250 };
	/**
	 * As with the lists, final fixes only the array reference; writing an element changes this
	 * default for every later reader.
	 */
	public static final int EMBIVENTORY_DEFAULT_PARAMETERS[] = new int[] { 2300,
			0xFF, 0x01, 0x04, 250 };

	/**
	 * Same as EMBIVENTORY_DEFAULT_PARAMETERS except the power entry, 2700 instead of 2300.
	 */
	public static final int EMBIVENTORY_POWER_DEFAULT_PARAMETERS[] = new int[] { 2700,
			0xFF, 0x01, 0x04, 250 };

	/**
	 * The lowest power entry of the four (1300), with session 0 as in
	 * EMBICONNECT_DEFAULT_PARAMETERS.
	 */
	public static final int EMBIPOS_AIR_DEFAULT_PARAMETERS[] = new int[] { 1300,
			0xFF, 0x00, 0x04, 250 };

	/**********************************************************************************************************************
	 * Index pour l'ensemble des commandes
	 **********************************************************************************************************************/

	public static final String HEXA_STRING = "0123456789ABCDEF";

	// Index dans la reponce de la methode SetBluetoothName
	public static final int INDEX_PARAMETER_BLUETOOTH_NAME = 5;

	/**
	 * Like the parameter indexes around it, this equals the response data offset 5, just past SOF,
	 * command, flag and the two size bytes.
	 */
	public static final int INDEX_PARAMETER_SERIAL_NUMBER = 5;

	// Index dans la reponce de la commande GetTemperature
	public static final int INDEX_PARAMETER_GET_TEMPERATURE = 5;

	// Index dans la reponce de la commande GetSoundMode
	public static final int INDEX_PARAMETER_GET_SOUND_MODE = 5;

	// Index dans la reponce de la commande GetDeviceMode
	public static final int INDEX_PARAMETER_GET_DEVICE_MODE = 5;

	// Index dans la reponce de la commande GetBufferConfig
	public static final int INDEX_PARAMETER_GET_BUFFER_CONFIG = 5;

	// Index dans la reponce de la commande GetButtonMode
	public static final int INDEX_PARAMETER_GET_BUTTON_MODE = 5;

	// Index dans la reponce de la commande GetBlueToothMode
	public static final int INDEX_PARAMETER_GET_BLUETOOTH_MODE = 5;

	// Index dans la reponce de la commande GetSensorConfig
	public static final int INDEX_PARAMETER_GET_SENSOR_CONFIG = 5;

	// Index dans la reponce de la commande TagFound
	public static final int INDEX_PARAMETER_TAG_FOUND = 5;

	// Index dans la reponce de la commande GENGetSGTIN
	public static final int INDEX_PARAMETER_SGTIN = 16;

	// Index dans la reponce de la commande CMD_GET_BATTERY_LEVEL
	public static final int INDEX_BATTERY_LEVEL = 5;

	// Index pour la reponse de la commande GetConfiguration
	public static final int INDEX_BUILD_NUMBER_MSB = 7;

	// Index pour la reponse de la commande GetConfiguration
	public static final int INDEX_BUILD_NUMBER_LSB = 8;

	// Index pour la reponse de la commande GetFirmwareVersion
	public static final int INDEX_MINOR_RELEASE = 6;

	// Index pour la reponse de la commande GetFirmwareVersion
	public static final int INDEX_MAJOR_RELEASE = 5;

	// Index pour la reponse de la commande GetConfiguration
	public static final int INDEX_DATA_SIZE_ANSWER = 3;

	// Index pour la reponse de la commande GetConfiguration
	public static final int INDEX_DATA_ANSWER = 5;

	// Index pour la commande getGpio
	public static final int INDEX_GET_GPIO_CONFIGURATION_PIN_NUMBER = 5;

	// Index pour la commande getGpio
	public static final int INDEX_GET_GPIO_CONFIGURATION_PIN_DRIVE = 6;

	// Index pour la commande getGpio
	public static final int INDEX_GET_GPIO_CONFIGURATION_PIN_LEVEL = 7;

	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_VERSION_INFORMATION_ANSWER = 5;

	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_FIRMWARE_DATE_INFORMATION_ANSWER = 7;

	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_FIRMWARE_DATE_MONTH_INFORMATION_ANSWER = 9;

	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_FIRMWARE_DATE_YEAR_ANSWER = 11;
	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_FIRMWARE_MAC_ADDRESS_ANSWER = 15;

	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_FIRMWARE_SERIAL_NUMBER = 27;

	// Index pour la reponse de la commande CMD_INFORMATION_MESSAGE
	public static final int INDEX_BLUETOOTH_FIRMWARE = 43;

	/**********************************************************************************************************************
	 * Index des Paramètre pour l'ensemble des commandes
	 **********************************************************************************************************************/

	public static final int INDEX_HID_SINGLE_MODE_OUTPUT_EPC = 5;
	/**
	 * The single-mode output indexes run 5 to 9 from the EPC entry just above, one consecutive
	 * position each, starting at the response data offset.
	 */
	public static final int INDEX_HID_SINGLE_MODE_OUTPUT_EAN = 6;
	public static final int INDEX_HID_SINGLE_MODE_OUTPUT_SERIAL_NUMBER = 7;
	public static final int INDEX_HID_SINGLE_MODE_OUTPUT_TID = 8;
	public static final int INDEX_HID_SINGLE_MODE_OUTPUT_DATA_USER = 9;

	/**
	 * Matches offset 4, where a request payload starts after SOF, command and the two length
	 * bytes, one less than the response data offset 5.
	 */
	public static final int INDEX_HID_MULTIPLE_MODE_OUTPUT_VALUE = 4;

	/**
	 * 20 bytes, the same as LENGTH_OF_SET_BLUETOOTH_NAME_2A.
	 */
	public static final int LENGTH_OF_SET_SERIAL_NUMBER = 20;

	public static final int LENGTH_OF_BUFFER_CONTENTS_HEADER = 7;

	public static final int LENGTH_OF_INFORMATION_ANSWER = 30;

	public static final int SGTIN_BUFFER_SIZE = 64;

	public static final int LENGTH_OF_PARAMETERS_ANSWER = 11;

	/**
	 * Twelve bytes from INDEX_BLUETOOTH_FIRMWARE (43), so that field spans offsets 43 to 54.
	 */
	public static final int LENGTH_INFORMATION_BLUETOOTH_FIRMWARE = 12;

	/**
	 * Indexes 0 to 4 address the five *_DEFAULT_PARAMETERS entries; for example,
	 * EMBIVENTORY_DEFAULT_PARAMETERS[PARAM_POWER_INDEX] is 2300.
	 */
	public static final int PARAM_POWER_INDEX = 0;

	// byte index in the array
	public static final int PARAM_Q_FACTOR_INDEX = 1;
	public static final int PARAM_SESSION_INDEX = 2;

	/**
	 * Every default array holds 0x04 at this index.
	 */
	public static final int PARAM_MILLER_INDEX = 3;

	// byte index in the array
	public static final int PARAM_TIME_OUT_INDEX = 4;

	// to specify the Q factor is automatically managed
	public static final int PARAM_Q_FACTOR_AUTO_VALUE = 0xFF;

	public static final int LENGTH_OF_ACCESS_FIFO_WRITE_PARAMETERS_EPC_EPCSIZE = 17;

	public static final int LENGTH_OF_ACCESS_FIFO_WRITE_PARAMETERS_MESSAGE = 11;

	/**
	 * Sixteen bytes from INDEX_FIRMWARE_SERIAL_NUMBER (27) end at 42, just before
	 * INDEX_BLUETOOTH_FIRMWARE (43).
	 */
	public static final int LENGTH_INFORMATION_SERIAL_NUMBER = 16;

	/**
	 * Carries on the slot numbering that runs from INFORMATIONS_VERSION_INDEX (0) to
	 * INFORMATIONS_MAC_INDEX (3).
	 */
	public static final int INFORMATION_FIRMWARE_SERIAL_NUMBER = 4;

	public static final int INFORMATION_BLUETOOTH_FIRMWARE_VERSION = 5;
}
