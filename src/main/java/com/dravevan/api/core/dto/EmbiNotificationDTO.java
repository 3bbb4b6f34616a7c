/*
 * Holds one parsed reader frame as plain mutable fields that a parser sets and consumers read back
 * through the getters, with no checks and no copying of the arrays. A field that a given frame
 * does not fill keeps its Java default: null for every array, 0 for command and false for success.
 * Callers must therefore test an array for null before using it.
 */
package com.dravevan.api.core.dto;

/**
 * One answer or notification frame of the reader, parsed: its command, whether the reader flagged
 * success, and the data it carried.
 */
public class EmbiNotificationDTO {

	private byte command;
	private boolean success;
	private EmbiTagDTO[] tagDTOArray;
	private String[] resultStringArrayData;
	private int[] resultIntegerArrayData;
	private int[] antennaConfigurations;
	/**
	 * Kept as raw bytes, with no structure imposed here.
	 */
	private byte[] gen2SelectFilterDTO;

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public EmbiTagDTO[] getTagDTOArray() {
		return tagDTOArray;
	}

	public void setTagDTOArray(EmbiTagDTO[] tagDTOArray) {
		this.tagDTOArray = tagDTOArray;
	}

	public String[] getResultStringArrayData() {
		return resultStringArrayData;
	}

	public void setResultStringArrayData(String[] resultStringArrayData) {
		this.resultStringArrayData = resultStringArrayData;
	}

	public int[] getResultIntegerArrayData() {
		return resultIntegerArrayData;
	}

	public void setResultIntegerArrayData(int[] resultIntegerArrayData) {
		this.resultIntegerArrayData = resultIntegerArrayData;
	}

	public int[] getAntennaConfigurations() {
		return antennaConfigurations;
	}

	public void setAntennaConfigurations(int[] antennaConfigurations) {
		this.antennaConfigurations = antennaConfigurations;
	}

	public byte[] getGen2SelectFilterDTO() {
		return gen2SelectFilterDTO;
	}

	public void setGen2SelectFilterDTO(byte[] gen2SelectFilterDTO) {
		this.gen2SelectFilterDTO = gen2SelectFilterDTO;
	}
}
