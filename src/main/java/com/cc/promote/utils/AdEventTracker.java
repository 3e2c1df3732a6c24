/*
 * Turns each ad event into one AnalyticsHelper.trackEventWithCategory call. The label or source
 * goes in both of the first two string arguments, a fixed action word ("click", "show", "loaded"
 * or "load error") in the third, and the package name or error message in the last.
 */
package com.cc.promote.utils;

import android.content.Context;

import com.dralavia.fakecall.util.AnalyticsHelper;

/**
 * Reports ad and promotion events to the app's analytics.
 */
public class AdEventTracker {

	private static AdEventTracker instance;

	/**
	 * Created on first use; synchronized so callers on different threads still share one instance.
	 */
	public static synchronized AdEventTracker getInstance() {
		if (instance == null) {
			instance = new AdEventTracker();
		}
		return instance;
	}

	public void trackClick(Context context, String packageName, String label) {
		AnalyticsHelper.trackEventWithCategory(context, label, label, "click", packageName);
	}

	public void trackImpression(Context context, String packageName, String label) {
		AnalyticsHelper.trackEventWithCategory(context, label, label, "show", packageName);
	}

	public void trackLoaded(Context context, String source) {
		AnalyticsHelper.trackEventWithCategory(context, source, source, "loaded", "");
	}

	public void trackLoadError(Context context, String source, String message) {
		AnalyticsHelper.trackEventWithCategory(context, source, source, "load error", message);
	}
}
