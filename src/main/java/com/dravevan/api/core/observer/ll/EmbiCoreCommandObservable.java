package com.dravevan.api.core.observer.ll;

import com.dravevan.api.core.constants.EmbiCoreAPIState;

/**
 * Hands frames and state changes of one link to its observers.
 */
public interface EmbiCoreCommandObservable {

	void addObserver(EmbiCoreCommandObserver observer);

	void notifyCommandWrite(byte[] command);

	void notifyCommandRead(byte[] response);

	void notifyStateChange(EmbiCoreAPIState state);
}
