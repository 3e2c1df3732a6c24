package com.cc.promote.config;

import android.content.Context;

/**
 * The native card order: a JSON array of network codes ("a-h", "a-r", "m", "f-h", "s") that
 * CardAdLoader tries in turn. Kept under its own key, apart from the full-screen limits in
 * settings.AdSettings.
 */
public class AdSettings {

	private static final String KEY_NATIVE_CONFIG = "native_ad_config";

	/**
	 * Returns "" when no order was downloaded yet; then no card is shown.
	 */
	public static String getNativeAdConfig(Context context) {
		return com.cc.promote.settings.AdSettings.getPreferences(context).getString(KEY_NATIVE_CONFIG, "");
	}

	public static void setNativeAdConfig(Context context, String config) {
		com.cc.promote.settings.AdSettings.getPreferences(context).edit().putString(KEY_NATIVE_CONFIG, config).commit();
	}
}
