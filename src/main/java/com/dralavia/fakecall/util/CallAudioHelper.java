/*
 * Starts and stops the device vibrator in a ring-like rhythm; stopVibrate cancels whatever
 * startVibrate began, and both do nothing when the system returns no vibrator.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.os.Vibrator;

public class CallAudioHelper {

    /**
     * Ring-style pattern: one second on, one second off.
     */
    private static final long[] RING_PATTERN = {0, 1000, 1000};

    public static void startVibrate(Context context, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Repeat index 0 loops the pattern from its start until cancel; -1 plays it once.
            vibrator.vibrate(RING_PATTERN, repeat ? 0 : -1);
        }
    }

    public static void stopVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
