package com.dravevan.api.core.constants;

/**
 * State of the link with the reader, as posted to the Android handler (STATUS_MESSAGE).
 */
public enum EmbiCoreAPIState {
	DISCONNECTED,
	CONNECTED_IDLE,
	CONNECTED_CONTINUOUS_RFID_OPERATION_ON,
	CONNECTED_CONTINUOUS_BARCODE_OPERATION_ON,
	ERROR
}
