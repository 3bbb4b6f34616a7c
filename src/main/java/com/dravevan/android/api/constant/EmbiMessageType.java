package com.dravevan.android.api.constant;

/**
 * Kinds of message EmbiAndroidAPI posts to its handler; the code is the message's what.
 */
public enum EmbiMessageType {
	HIGH_LEVEL_MESSAGE(1),
	STATUS_MESSAGE(2),
	DEVICE_DISCONNECTED(3);

	private final int code;

	EmbiMessageType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
