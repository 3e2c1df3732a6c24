/*
 * Checks the CrashHandler that AdHelper.initAds puts in front of whatever default handler was
 * there. Throwables are fed straight to the installed handler. Only a NullPointerException whose
 * stack holds a frame from the ad library's package turns ads off, and all three throwables reach
 * the earlier handler.
 */
package com.dralavia.fakecall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Taken at construction, before the test changes it, and put back after each test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> passedOn = new ArrayList<>();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void adCrashTurnsAdsOffAndEveryCrashIsPassedOn() {
        // Installed first, so the CrashHandler wraps this recorder.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdHelper.initAds(activity);
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);

        // An ad frame in a crash of another type, and a crash of the right type elsewhere.
        installed.uncaughtException(Thread.currentThread(), crash(new IllegalStateException(), "com.google.android.gms.ads.internal.Loader"));
        installed.uncaughtException(Thread.currentThread(), crash(new NullPointerException(), "com.dralavia.fakecall.FakeCallActivity"));
        assertFalse(AdHelper.isAdDisabled(activity));

        installed.uncaughtException(Thread.currentThread(), crash(new NullPointerException(), "com.google.android.gms.ads.internal.Loader"));
        assertTrue(AdHelper.isAdDisabled(activity));
        // All three crashes reached the recorder, including the one that disabled ads.
        assertEquals(3, passedOn.size());
    }

    /**
     * Gives the throwable a single made-up frame, so only its type and frame class differ between
     * cases.
     */
    private static Throwable crash(Throwable e, String frameClass) {
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement(frameClass, "run", "X.java", 1)});
        return e;
    }
}
