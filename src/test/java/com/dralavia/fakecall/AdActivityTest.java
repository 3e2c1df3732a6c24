/*
 * Checks the path the phone takes at launch. The manifest's launch intent goes to AdActivity,
 * which finishes and starts FakeCallActivity, and `launch()` replays that path. The tests then
 * check the main screen's toolbar, its three tabs and its new-call form, and the default call that
 * work posted to the main looper writes to preferences. They also cover the restart extra, the
 * back-key exit dialog, and the tab a resume selects from static AppUtils flags.
 */
package com.dralavia.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * Robolectric's application for this test; strings, the package manager and preferences are
     * all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as the phone does and returns the activity it opens, already set up. */
    private FakeCallActivity launch() {
        // A phone is in touch mode, so the focusable tab strip does not take the key events.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The assertion that follows pins the manifest's launcher entry to AdActivity, so a
        // changed launcher fails here before any screen is built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AdActivity.class.getName(), launch.getComponent().getClassName());
        // `setup()` runs create, start and resume, so the launcher has done all its work by the
        // time `isFinishing()` is checked.
        AdActivity launcher = Robolectric.buildActivity(AdActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        // This pops the intent the launcher started and passes it on unchanged, so the main screen
        // gets the same extras it would get on a phone.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FakeCallActivity.class, next).setup().get();
    }

    /**
     * This reads the serialized call under "default_call" into a fresh Call; before the start-up
     * work runs, the first test expects an empty name from it.
     */
    private Call storedDefaultCall() {
        Call call = new Call();
        call.deserialize(AppUtils.getPreferences(app).getString("default_call", ""));
        return call;
    }

    @Test
    public void launcherOpensMainScreenWithNewCallTabAndStoresPrivateNumberCall() {
        FakeCallActivity main = launch();

        assertEquals(app.getString(R.string.app_name),
                ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Tab order is new call, SMS, schedule, which makes index 2 the schedule tab used by the
        // resume test.
        assertEquals(3, tabs.getTabCount());
        int[] titles = {R.string.fake_call, R.string.fake_sms, R.string.fakecall_schedule_text};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(app.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        TextView name = (TextView) main.findViewById(R.id.name);
        assertTrue(name.isShown());
        assertEquals(app.getString(R.string.new_call_private_number_content), name.getText().toString());

        // The default call is stored by the start-up work posted after onCreate.
        assertEquals("", storedDefaultCall().getName());
        // `idleFor` moves the main looper's clock forward one second and runs each post that falls
        // due, so the start-up work must be due within that second for the checks below to hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Call call = storedDefaultCall();
        assertEquals(app.getString(R.string.new_call_private_number_content), call.getName());
        assertEquals("212-000-2668", call.getNumber());
    }

    @Test
    public void startUpKeepsAStoredDefaultCall() {
        // A call is stored and saved before launch, so the start-up work finds one already in
        // preferences.
        Call mine = new Call();
        mine.setName("Mom");
        mine.setNumber("555-0100");
        AppSettings.getInstance(app).setDefaultCall(mine.serialize());
        AppSettings.getInstance(app).save(app);

        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Both fields must still match after the start-up work has run.
        assertEquals("Mom", storedDefaultCall().getName());
        assertEquals("555-0100", storedDefaultCall().getNumber());
    }

    @Test
    public void restartExtraClosesLauncherWithoutOpeningMainScreen() {
        // With the "restart" extra set to true, the launcher must finish and start nothing, which
        // the null next-started intent confirms.
        Intent restart = new Intent(app, AdActivity.class).putExtra("restart", true);
        AdActivity launcher = Robolectric.buildActivity(AdActivity.class, restart).setup().get();

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void backOnMainScreenOpensExitDialogWhoseExitFinishes() {
        FakeCallActivity main = launch();

        // Both the down and the up event are sent, as a real key press would be; `launch()` set
        // touch mode so the tab strip does not take them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Back must not close the screen by itself; it opens the exit dialog instead.
        assertFalse(main.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.exit_app_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handling may be queued on the main looper, so it is drained before
        // checking that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeOpensTheTabAResultScreenAskedFor() {
        // The main screen is built directly here, without the launcher, since only the resume
        // handling is under test.
        ActivityController<FakeCallActivity> controller = Robolectric.buildActivity(FakeCallActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);

        AppUtils.openScheduleTab = true;
        controller.pause().resume();
        assertEquals(2, pager.getCurrentItem());

        // Only the first flag applies, and a flag acts on one resume.
        AppUtils.openMessageTab = true;
        AppUtils.openScheduleTab = true;
        controller.pause().resume();
        // With both the message and schedule flags set, the message tab (index 1) wins. The
        // schedule flag must also be cleared by that resume: if it were not, the last resume,
        // which sets no flag, would move to index 2 instead of staying on 0.
        assertEquals(1, pager.getCurrentItem());
        AppUtils.openNewCallTab = true;
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());
    }
}
