package com.dravevan.android.api.log;

import android.util.Log;

/**
 * The API's log, written to android.util.Log under one tag.
 */
public class EmbiAndroidLog {

	private final String tag;

	public EmbiAndroidLog(String tag) {
		this.tag = tag;
	}

	public void v(String message) {
		Log.v(tag, message);
	}

	public void d(String message) {
		Log.d(tag, message);
	}

	public void e(String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
