package com.dravevan.api.core.exception;

import com.dravevan.api.core.constants.EmbiCoreAPIState;

/**
 * Thrown when the link with the reader fails: the state says what it left the API in.
 */
public class EmbiDeviceException extends Exception {

	private final EmbiCoreAPIState state;

	public EmbiDeviceException(EmbiCoreAPIState state, String message, Throwable cause) {
		super(message, cause);
		this.state = state;
	}

	public EmbiCoreAPIState getState() {
		return state;
	}
}
