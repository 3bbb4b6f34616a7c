/*
 * Passes each written frame, read frame and state change to every registered observer, in order of
 * registration, on the calling thread. The copy-on-write list lets the read task iterate while
 * another thread adds an observer. Each loop walks a snapshot, so an observer added during a
 * notification hears only from the next call on. Adding the same observer twice makes it notified
 * twice.
 */
package com.dravevan.api.core.observer.ll;

import com.dravevan.api.core.constants.EmbiCoreAPIState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer list safe to notify from the read thread while others add to it.
 */
public class EmbiCoreCommandObservableImpl implements EmbiCoreCommandObservable {

	private final List<EmbiCoreCommandObserver> observers = new CopyOnWriteArrayList<EmbiCoreCommandObserver>();

	@Override
	public void addObserver(EmbiCoreCommandObserver observer) {
		observers.add(observer);
	}

	@Override
	public void notifyCommandWrite(byte[] command) {
		for (EmbiCoreCommandObserver observer : observers) {
			observer.updateNewCommandWrite(command);
		}
	}

	@Override
	public void notifyCommandRead(byte[] response) {
		for (EmbiCoreCommandObserver observer : observers) {
			observer.updateNewCommandRead(response);
		}
	}

	@Override
	public void notifyStateChange(EmbiCoreAPIState state) {
		for (EmbiCoreCommandObserver observer : observers) {
			observer.stateChange(state);
		}
	}
}
