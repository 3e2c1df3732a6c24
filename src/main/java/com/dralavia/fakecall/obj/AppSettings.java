package com.dralavia.fakecall.obj;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavia.fakecall.util.AppUtils;

/**
 * App-wide settings held in memory and written to the preferences by save. The default call is
 * the one the widget places (and the fast call of the settings screen), kept as Call.serialize
 * text.
 */
public class AppSettings {

    /**
     * Id the widget call carries; WidgetActivity sends the same value.
     */
    private static final long WIDGET_CALL_ID = -1000L;

    private static AppSettings instance;

    private Context appContext;

    private String defaultCall;
    private boolean pendingTabSwitch;
    private boolean rateUsFlag;

    private AppSettings(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences preferences = AppUtils.getPreferences(context);
        defaultCall = preferences.getString("default_call", "");
        pendingTabSwitch = preferences.getBoolean("pending_tab_switch", false);
        rateUsFlag = preferences.getBoolean("rate_us_flag", false);
    }

    public static synchronized AppSettings getInstance(Context context) {
        // The settings belong to the application; a new application (as between test runs)
        // reads its own.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public void save(Context context) {
        AppUtils.getPreferences(context).edit()
                .putString("default_call", defaultCall)
                .putBoolean("pending_tab_switch", pendingTabSwitch)
                .putBoolean("rate_us_flag", rateUsFlag)
                .commit();
    }

    public String getDefaultCall() {
        return defaultCall;
    }

    public void setDefaultCall(String defaultCall) {
        this.defaultCall = defaultCall;
    }

    /**
     * Name inside the default call; "" when none is stored.
     */
    public String getDefaultCallName() {
        Call call = new Call();
        call.deserialize(defaultCall);
        return call.getName();
    }

    public long getWidgetCallId() {
        return WIDGET_CALL_ID;
    }

    public boolean isPendingTabSwitch() {
        return pendingTabSwitch;
    }

    public void setPendingTabSwitch(boolean pendingTabSwitch) {
        this.pendingTabSwitch = pendingTabSwitch;
    }

    public boolean isRateUsFlag() {
        return rateUsFlag;
    }

    public void setRateUsFlag(boolean rateUsFlag) {
        this.rateUsFlag = rateUsFlag;
    }
}
