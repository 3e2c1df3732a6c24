package com.cc.promote.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promotion library's preference file. It also holds the full-screen ad limits that
 * DownloadService saves, as a JSON object with "interstitialad_type", "interstitialad_count" and
 * "interstitialad_update_interval" (minutes).
 */
public class AdSettings {

	private static final String PREFS_NAME = "cc_promote";
	private static final String KEY_INTERSTITIAL_CONFIG = "interstitial_ad_config";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The full-screen limits object, or "" when none was downloaded yet.
	 */
	public static String getAdConfig(Context context) {
		return getPreferences(context).getString(KEY_INTERSTITIAL_CONFIG, "");
	}

	public static void setAdConfig(Context context, String config) {
		getPreferences(context).edit().putString(KEY_INTERSTITIAL_CONFIG, config).commit();
	}
}
