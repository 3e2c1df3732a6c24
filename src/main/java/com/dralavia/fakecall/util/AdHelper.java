package com.dralavia.fakecall.util;

import android.app.Activity;
import android.content.Context;

/**
 * Ad unit ids and placements of every ad slot, the "ads off" switch and ad event logging. The ids
 * are empty: the ad networks are stand-ins in this build.
 */
public class AdHelper {

    public static String bannerPlacement = "";
    public static String fullScreenPlacement = "";
    public static String widgetCallEndAdUnitId = "";

    public static String nativeNetworkName = "";
    public static String nativeAdUnitId = "";
    public static String cardPlacementId = "";
    public static String mediumPlacementId = "";
    public static String cardPlacementTag = "";
    public static String mediumPlacementTag = "";

    public static String cardMainAdUnitId = "";
    public static String cardMainFallbackAdUnitId = "";
    public static String cardOptionalAdUnitId = "";
    public static String cardOptionalFallbackAdUnitId = "";

    public static String incomingCallMainAdUnitId = "";
    public static String incomingCallMainFallbackAdUnitId = "";

    public static String callCardPlacementId = "";
    public static String callCardAltPlacementId = "";
    public static String callCardAdUnitId = "";
    public static String callCardLargeAdUnitId = "";
    public static String callCardAltAdUnitId = "";
    public static String callCardLargeAltAdUnitId = "";

    public static String resultCardPlacementId = "";
    public static String resultCardAltPlacementId = "";
    public static String resultCardAdUnitId = "";
    public static String resultCardAltAdUnitId = "";

    public static String scheduleCardPlacementId = "";
    public static String scheduleCardAltPlacementId = "";
    public static String scheduleCardAdUnitId = "";
    public static String scheduleCardLargeAdUnitId = "";
    public static String scheduleCardAltAdUnitId = "";
    public static String scheduleCardLargeAltAdUnitId = "";

    private static final String KEY_ADS_DISABLED = "ads_disabled";

    /**
     * Called as the app starts its ads. Installs CrashHandler as the default handler once; the
     * handler it replaces still gets every crash.
     */
    public static synchronized void initAds(Activity activity) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activity.getApplicationContext()));
        }
    }

    /**
     * Turns ads off for good. commit() rather than apply(), because CrashHandler calls this just
     * before the process dies.
     */
    public static void disableAds(Context context) {
        AppUtils.getPreferences(context).edit().putBoolean(KEY_ADS_DISABLED, true).commit();
    }

    public static boolean isAdDisabled(Context context) {
        return AppUtils.getPreferences(context).getBoolean(KEY_ADS_DISABLED, false);
    }

    /**
     * Logs an ad event, for example ("ADMOB", "Banner", "click", page name).
     */
    public static void logAdEvent(Context context, String source, String category, String action, String label) {
        AnalyticsHelper.trackEventWithCategory(context, label, category, action, label + " " + source);
    }
}
