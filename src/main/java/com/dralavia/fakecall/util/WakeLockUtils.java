/*
 * Keeps the screen awake and unlocked for the app through one shared instance. startDevice
 * acquires a wake lock that turns the screen on and disables the keyguard, creating each only if
 * none is held. release undoes both and clears them so a later startDevice starts fresh.
 * startDeviceBySetting uses window flags on an Activity instead and is not undone by release.
 * Failures are printed and reported through AnalyticsHelper instead of being thrown.
 */
package com.dralavia.fakecall.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

public class WakeLockUtils {
    public static WakeLockUtils instance;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    private WakeLockUtils() {
    }

    /**
     * Created on first call and returned on every later call, so the locks held in its fields are
     * shared app-wide.
     */
    public static WakeLockUtils getInstance() {
        if (instance == null) {
            instance = new WakeLockUtils();
        }
        return instance;
    }

    public void startDevice(Context context) {
        try {
            // The null checks make repeated calls harmless: once a lock exists, later calls leave
            // it as it is until release clears the field.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "wakelock");
                // Not reference counted, so the single release() call in release frees it
                // regardless of how many acquires happened.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
            if (keyguardLock == null) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = km.newKeyguardLock("");
                keyguardLock.disableKeyguard();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackException(context, "WakeLockUtils/startDevice", e, false);
        }
    }

    /**
     * The flags belong to this Activity's window and last as long as the window does; release does
     * not clear them.
     */
    public void startDeviceBySetting(Activity context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            try {
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                AnalyticsHelper.trackException(context, "WakeLockUtils/startDeviceBySetting", e, false);
                e.printStackTrace();
            } catch (Error e) {
                AnalyticsHelper.trackException(context, "WakeLockUtils/startDeviceBySetting", e, false);
                e.printStackTrace();
            }
        }
    }

    public void release(Context context) {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Cleared so the next startDevice builds a new lock; if an earlier line throws, this
            // field keeps the old lock and the keyguard stays disabled.
            wakeLock = null;
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            keyguardLock = null;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackException(context, "WakeLockUtils/release", e, false);
        }
    }
}
