package com.dravevan.api.core.observer.ll;

import com.dravevan.api.core.constants.EmbiCoreAPIState;

/**
 * Told of every frame written to and read from the reader, and of link state changes.
 */
public interface EmbiCoreCommandObserver {

	void updateNewCommandWrite(byte[] command);

	void updateNewCommandRead(byte[] response);

	void stateChange(EmbiCoreAPIState newEmbiCoreAPIState);
}
