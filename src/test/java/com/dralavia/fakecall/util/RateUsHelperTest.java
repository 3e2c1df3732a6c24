/*
 * Raises the run counter by hand and, after each step, checks whether bringing FakeCallActivity
 * back to the front opens a new rate-us dialog. The expected pattern is none at zero runs and one
 * at each of the first and second counted runs. It never shows twice at the same count, shows none
 * at the third, and shows none ever again after the negative button.
 */
package com.dralavia.fakecall.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.dralavia.fakecall.FakeCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The run counter is raised as IncallBaseActivity raises it when a fake call ends. */
@RunWith(RobolectricTestRunner.class)
public class RateUsHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built and set up anew for each test, before any run is counted.
     */
    private final ActivityController<FakeCallActivity> main = Robolectric.buildActivity(FakeCallActivity.class).setup();

    @Test
    public void showsOnFirstAndSecondCountedRunOnly() {
        assertFalse(rateUsShownOnResume());
        RateUsHelper.incrementAppRunNums(app);
        assertTrue(rateUsShownOnResume());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(rateUsShownOnResume());
        RateUsHelper.incrementAppRunNums(app);
        assertTrue(rateUsShownOnResume());
        RateUsHelper.incrementAppRunNums(app);
        assertFalse(rateUsShownOnResume());
    }

    @Test
    public void neverShowsAgainOnceAnswered() {
        RateUsHelper.incrementAppRunNums(app);
        assertTrue(rateUsShownOnResume());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work finish before the next run is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RateUsHelper.incrementAppRunNums(app);
        assertFalse(rateUsShownOnResume());
    }

    /** Brings the main screen back to the front; true when that opened a new rate-us dialog. */
    private boolean rateUsShownOnResume() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.pause().resume();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Compared by identity, so a dialog left from an earlier resume is not taken for a new
        // one.
        return latest != before && latest.isShowing();
    }
}
