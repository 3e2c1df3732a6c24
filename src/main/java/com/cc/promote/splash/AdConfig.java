package com.cc.promote.splash;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the splash ad network, which is not part of this build: no splash ad is ever
 * loaded or shown, so SplashAd goes straight to its next screen.
 */
public class AdConfig {

	private static AdConfig instance;

	public static synchronized AdConfig getInstance() {
		if (instance == null) {
			instance = new AdConfig();
		}
		return instance;
	}

	public boolean shouldShowSplash(Context context) {
		return false;
	}

	public boolean canShowAd(Context context) {
		return false;
	}

	public boolean hasAd(Context context) {
		return false;
	}

	public void loadAd(Activity activity, String placementId) {
	}

	public void showAd(Activity activity) {
	}

	/**
	 * How long SplashAd waits for a splash ad, in milliseconds.
	 */
	public long getTimeout(Context context) {
		return 3000;
	}
}
