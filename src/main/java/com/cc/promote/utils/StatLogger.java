/*
 * Writes each splash step message to the debug log under the tag "StatLogger", through one shared
 * instance.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the splash ad steps.
 */
public class StatLogger {

	private static StatLogger instance;

	public static synchronized StatLogger getInstance() {
		if (instance == null) {
			instance = new StatLogger();
		}
		return instance;
	}

	public void log(Context context, String message) {
		Log.d("StatLogger", message);
	}
}
