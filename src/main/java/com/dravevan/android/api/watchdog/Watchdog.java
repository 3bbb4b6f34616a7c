package com.dravevan.android.api.watchdog;

import com.dravevan.android.api.watchdog.listener.WatchdogListener;
import com.dravevan.api.core.EmbiCoreAPI;
import com.dravevan.api.core.constants.EmbiCoreAPIConstants;
import com.dravevan.api.core.dto.EmbiNotificationDTO;
import com.dravevan.api.core.exception.EmbiDeviceException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Pings the reader every second. Any notification from the reader is a sign of life; when none
 * came for TIME_OUT seconds, or a ping cannot be sent, the listener is told once and the watchdog
 * stops (EmbiAndroidAPI.launchWatchdog starts a new one).
 */
public class Watchdog {

	private static final long PING_PERIOD_MS = 1000;
	private static final long TIME_OUT_MS = TimeUnit.SECONDS.toMillis(EmbiCoreAPIConstants.TIME_OUT);

	private final EmbiCoreAPI embiCoreAPI;
	private final WatchdogListener listener;
	private Timer timer;
	private volatile long lastNotificationMs;

	public Watchdog(EmbiCoreAPI embiCoreAPI, WatchdogListener listener) {
		this.embiCoreAPI = embiCoreAPI;
		this.listener = listener;
	}

	public synchronized void start() {
		lastNotificationMs = System.currentTimeMillis();
		timer = new Timer("EmbiWatchdog", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				check();
			}
		}, PING_PERIOD_MS, PING_PERIOD_MS);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void pingNotificationReceived(EmbiNotificationDTO notification) {
		lastNotificationMs = System.currentTimeMillis();
	}

	private void check() {
		if (System.currentTimeMillis() - lastNotificationMs > TIME_OUT_MS) {
			stop();
			listener.watchdogHardwareNotRespond();
			return;
		}
		try {
			embiCoreAPI.ping();
		} catch (EmbiDeviceException e) {
			stop();
			listener.watchdogSendPingCommandError();
		}
	}
}
