package com.cc.promote.settings;

import android.content.Context;

/**
 * Download settings and self-promotion data, kept in the same preference file as AdSettings.
 */
public class PromoSettings {

	private static final String KEY_PREFIX = "prefix";
	private static final String KEY_PACKAGE_NAME_PREFIX = "package_name_prefix";
	private static final String KEY_NEXT_CHECK_TIME = "next_check_time";
	private static final String KEY_SELF_AD_DATA = "self_ad_data";
	private static final String KEY_PRELOAD = "preload_enabled";

	/**
	 * The URL DownloadService fetches the promotion config from.
	 */
	public static void setConfigUrl(Context context, String configUrl) {
		AdSettings.getPreferences(context).edit().putString(KEY_PREFIX, configUrl).commit();
	}

	public static String getConfigUrl(Context context) {
		return AdSettings.getPreferences(context).getString(KEY_PREFIX, "");
	}

	/**
	 * The folder DownloadService saves the promoted apps' images in.
	 */
	public static void setImageFolder(Context context, String imageFolder) {
		AdSettings.getPreferences(context).edit().putString(KEY_PACKAGE_NAME_PREFIX, imageFolder).commit();
	}

	public static String getImageFolder(Context context) {
		return AdSettings.getPreferences(context).getString(KEY_PACKAGE_NAME_PREFIX, "");
	}

	/**
	 * The time the next download is due. AdInitializer starts DownloadService once the clock is
	 * past it; 0 (never downloaded) is always due.
	 */
	public static long getNextCheckTime(Context context) {
		return AdSettings.getPreferences(context).getLong(KEY_NEXT_CHECK_TIME, 0);
	}

	public static void setNextCheckTime(Context context, long nextCheckTime) {
		AdSettings.getPreferences(context).edit().putLong(KEY_NEXT_CHECK_TIME, nextCheckTime).commit();
	}

	public static boolean isAppClicked(Context context, String packageName, int type) {
		return AdSettings.getPreferences(context).getBoolean(getClickKey(packageName, type), false);
	}

	public static void recordAppClick(Context context, String packageName, int type) {
		AdSettings.getPreferences(context).edit().putBoolean(getClickKey(packageName, type), true).commit();
	}

	private static String getClickKey(String packageName, int type) {
		return "clicked_" + type + "_" + packageName;
	}

	public static boolean isPreloadEnabled(Context context) {
		return AdSettings.getPreferences(context).getBoolean(KEY_PRELOAD, false);
	}

	public static void setPreloadEnabled(Context context, boolean enabled) {
		AdSettings.getPreferences(context).edit().putBoolean(KEY_PRELOAD, enabled).commit();
	}

	/**
	 * The promoted apps as a JSON array, with local image paths in "app_icon" and "app_cover".
	 * Never null: "" when nothing was downloaded.
	 */
	public static String getSelfAdData(Context context) {
		return AdSettings.getPreferences(context).getString(KEY_SELF_AD_DATA, "");
	}

	public static void setSelfAdData(Context context, String data) {
		AdSettings.getPreferences(context).edit().putString(KEY_SELF_AD_DATA, data).commit();
	}
}
