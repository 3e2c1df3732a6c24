/*
 * Drives SettingActivity's ListView through helpers. They find a row by its SettingItem title
 * resource, render it through the adapter, click it, and pick an entry in the AlertDialog a click
 * opened. The tests check each row's icon, title and summary, and the date-format choice. They
 * also follow a language choice through the restart via AdActivity to a French main screen, even
 * after the locale is reset. The rest cover a default language that follows the device qualifiers,
 * the intents for feedback, rating and sharing, and the help screens whose pictures Glide loads on
 * other threads.
 */
package com.dralavia.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.menu.HelpActivity;
import com.dralavia.fakecall.menu.WidgetHelpActivity;
import com.dralavia.fakecall.obj.SettingItem;
import com.dralavia.fakecall.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The settings screen: its rows, the date format and language choices, and the rows that open
 * other apps or screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * TITLES and ICONS are matched by index: `ICONS[i]` is the icon of the row titled `TITLES[i]`.
     * Rows are looked up by title, so the list's own order is not checked, only its size.
     */
    private static final int[] TITLES = {R.string.set_fast_call, R.string.help, R.string.date_format,
            R.string.set_language, R.string.fakecall_feedback_text, R.string.setting_rate_us, R.string.share,
            R.string.version};
    private static final int[] ICONS = {R.drawable.ic_widgets_white_24dp, R.drawable.ic_help_white_24dp,
            R.drawable.ic_schedule_white_24dp, R.drawable.ic_language_white_24dp, R.drawable.ic_feedback_white_24dp,
            R.drawable.ic_thumb_up_white_24dp, R.drawable.ic_share_white_24dp, R.drawable.ic_info_outline_white_24dp};

    /**
     * The row is found by its title resource rather than its position, so a reordered list does
     * not break the tests. `getView` with a null recycled view builds a fresh view, which shows
     * the adapter's current data, such as a summary changed by a choice. A title with no row
     * throws an AssertionError.
     */
    private static View row(Activity settings, int titleRes) {
        ListView list = (ListView) settings.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((SettingItem) list.getItemAtPosition(i)).getTitleRes() == titleRes) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + titleRes);
    }

    /**
     * A hidden summary counts as an empty string, which is what the help row is expected to give.
     */
    private static String summary(Activity settings, int titleRes) {
        TextView text = (TextView) row(settings, titleRes).findViewById(R.id.setting_summary);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Clicks the row and returns the dialog it opened, if any. */
    private static AlertDialog click(Activity settings, int titleRes) {
        ListView list = (ListView) settings.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((SettingItem) list.getItemAtPosition(i)).getTitleRes() == titleRes) {
                // This fires the list's item-click listener with the rendered row, using the
                // position as both position and id.
                list.performItemClick(row(settings, titleRes), i, i);
            }
        }
        // `getLatestDialog` returns the newest dialog of the whole test, so a row that opens none
        // can still return an AlertDialog an earlier click opened. Null comes back only when that
        // newest dialog is not an AlertDialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Picking an entry goes through the dialog list's own click handling, just as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void rowsShowIconTitleAndSummary() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.listview);
        assertEquals(TITLES.length, list.getCount());
        for (int i = 0; i < TITLES.length; i++) {
            View row = row(settings, TITLES[i]);
            assertEquals(settings.getString(TITLES[i]), ((TextView) row.findViewById(R.id.setting_title)).getText());
            ImageView icon = (ImageView) row.findViewById(R.id.setting_icon);
            // The shadow records which resource id the drawable was loaded from, so icons are
            // compared by resource rather than by pixels.
            assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Before any choice, the summary is today's date in the device's default date format.
        assertEquals(android.text.format.DateFormat.getDateFormat(settings).format(new Date()),
                summary(settings, R.string.date_format));
        assertEquals("default", summary(settings, R.string.set_language));
        // No assets/config.properties: the version is the package's versionName alone.
        assertEquals("1.0", summary(settings, R.string.version));
        assertEquals("", summary(settings, R.string.help));
    }

    @Test
    public void dateFormatOffersTenChoicesAndShowsTheChosenOne() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        AlertDialog dialog = click(settings, R.string.date_format);
        assertEquals(10, dialog.getListView().getCount());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());

        // The list position and the stored index differ by one: choosing position 8 stores 7, and
        // the summary then shows today in the pattern d MMM,yyyy.
        choose(dialog, 8);
        assertEquals(7, AppUtils.getDateFormatIndex(settings));
        assertFalse(dialog.isShowing());
        String today = new SimpleDateFormat("d MMM,yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, summary(settings, R.string.date_format));
    }

    /**
     * As a new user: menu, settings, language French; the app restarts through AdActivity and the
     * main screen comes in French, also when the process starts anew.
     */
    @Test
    public void chosenLanguageShowsOnTheMainScreenAfterRestart() {
        FakeCallActivity main = Robolectric.setupActivity(FakeCallActivity.class);
        // Menu item 2 opens the settings screen; the intent it started is kept so the result can
        // be delivered for that same request.
        shadowOf(main).clickMenuItem(2);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();

        AlertDialog dialog = click(settings, R.string.set_language);
        assertEquals(3, dialog.getListView().getCount());
        // Here the position and the stored index are equal: entry 1 stores 1. The French tab texts
        // checked later show which language that is.
        choose(dialog, 1);
        assertTrue(settings.isFinishing());
        // The settings screen finishes with RESULT_OK, which is what tells the main screen to
        // restart.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(1, AppUtils.getLanguageIndex(settings));

        // This delivers the result to the main screen as the answer to the settings request. In
        // response, the main screen finishes and starts the intent that the restart uses.
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        // A new process: the phone's own language again, until the app applies the stored one.
        RuntimeEnvironment.setQualifiers("en");
        // Both the resource qualifiers and the JVM default locale go back to English, so French
        // text can only come from the stored language index.
        Locale.setDefault(Locale.ENGLISH);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, restart).setup().get();
        // The restart intent goes to AdActivity, which forwards to a new main screen, the same
        // path as a cold launch.
        main = Robolectric.buildActivity(FakeCallActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals("Faux appel", tabs.getTabAt(0).getText());
        assertEquals("Faux SMS", tabs.getTabAt(1).getText());
        assertEquals("Planning", tabs.getTabAt(2).getText());
        String date = ((TextView) main.findViewById(R.id.time)).getText().toString();
        // The date text must begin with today's French short date; the message shows the actual
        // text if it does not.
        assertTrue(date, date.startsWith(DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRENCH).format(new Date())));
    }

    @Test
    @Config(qualifiers = "in")
    public void defaultLanguageFollowsThePhone() {
        FakeCallActivity main = Robolectric.setupActivity(FakeCallActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals("Panggilan palsu", tabs.getTabAt(0).getText());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("default", summary(settings, R.string.set_language));
    }

    @Test
    public void feedbackRateAndShareOpenTheirApps() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.string.fakecall_feedback_text);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The feedback mail must be ACTION_SEND, and its body must carry the version name "1.0"
        // that the version row also shows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0"));

        click(settings, R.string.setting_rate_us);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate row opens the market details page for this package.
        assertEquals("market://details?id=com.dralavia.fakecall", store.getDataString());

        click(settings, R.string.share);
        // The started intent carries the send intent inside EXTRA_INTENT, as a chooser does, so
        // the text is read from the inner intent.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dralavia.fakecall"));
    }

    @Test
    public void helpLeadsToTheWidgetHelp() throws Exception {
        // Glide is one per process: a load of these pictures that an earlier test started, whose
        // answer Robolectric's looper reset dropped, would hold them forever. Start a new Glide.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // Glide's private static `tearDown` is called through reflection to clear the process-wide
        // instance, so this test's loads start on a new Glide.
        tearDown.invoke(null);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.string.help);
        Intent toHelp = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        help.findViewById(R.id.help_widget_button).performClick();
        Intent toWidgetHelp = shadowOf(help).getNextStartedActivity();
        assertEquals(WidgetHelpActivity.class.getName(), toWidgetHelp.getComponent().getClassName());
        WidgetHelpActivity widgetHelp = Robolectric.buildActivity(WidgetHelpActivity.class, toWidgetHelp).setup().get();
        // `isShown` needs the view and all its ancestors to be visible, so the widget help content
        // really is on screen.
        assertTrue(widgetHelp.findViewById(R.id.help_4_1).isShown());

        // Glide decodes on its own threads and hands each picture to the main thread: wait for all seven.
        int[] pictures = {R.id.help_1, R.id.help_1_1, R.id.help_2, R.id.help_3, R.id.help_3_1, R.id.help_4, R.id.help_4_1};
        int loaded = 0;
        // This polls for up to 30 seconds of real time. Each pass sleeps so Glide's threads can
        // progress, then idles the main looper to deliver their results, and recounts the loaded
        // pictures from zero.
        for (long end = System.currentTimeMillis() + 30000; loaded < pictures.length && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            loaded = 0;
            for (int id : pictures) {
                loaded += ((ImageView) widgetHelp.findViewById(id)).getDrawable() == null ? 0 : 1;
            }
        }
        // Fails if any of the seven pictures still has no drawable when the deadline passes.
        assertEquals(pictures.length, loaded);
    }
}
