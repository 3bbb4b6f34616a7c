package com.dravevan.api.core.dto;

/**
 * One tag seen by the reader: its EPC in upper-case hex and the signal strength it was read with.
 */
public class EmbiTagDTO {

	private final String epc;
	private final int rssi;

	public EmbiTagDTO(String epc, int rssi) {
		this.epc = epc;
		this.rssi = rssi;
	}

	public String getEpc() {
		return epc;
	}

	public int getRssi() {
		return rssi;
	}
}
