package com.dravevan.android.api.watchdog.listener;

/**
 * Told when the watchdog finds the reader silent or cannot send its ping.
 */
public interface WatchdogListener {

	void watchdogHardwareNotRespond();

	void watchdogSendPingCommandError();
}
