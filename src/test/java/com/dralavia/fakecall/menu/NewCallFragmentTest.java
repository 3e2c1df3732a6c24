/*
 * Robolectric tests walk through the fake-call app's new-call tab as a user would. They click
 * views on the tab, build each screen that the click started from its recorded intent, act on that
 * screen and hand its result back to the main screen. start() sets the shared controller, main
 * activity and tab fields, so it must run before view() or text(). Dialogs are reached through the
 * latest shown dialog, and the main looper is idled after actions so that posted work is done
 * before the asserts run.
 */
package com.dralavia.fakecall.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralavia.fakecall.FakeCallActivity;
import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.SettingActivity;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.fragment.SelectUiFragment;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.Ui;
import com.dralavia.fakecall.obj.VoiceItem;
import com.dralavia.fakecall.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import cn.iwgang.countdownview.CountdownView;

/** The new-call tab and the screens it opens, as the user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class NewCallFragmentTest {

    /**
     * The application context backs the content resolver inserts, system-service lookups, string
     * resources and the saved draft that draft() reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that tests can pause and resume the main activity, which makes it
     * refresh the form from what other screens stored.
     */
    private ActivityController<FakeCallActivity> controller;
    private FakeCallActivity main;
    /**
     * start() sets this; it stays null if no NewCallFragment is attached, and then view() throws a
     * NullPointerException.
     */
    private NewCallFragment tab;

    /**
     * setup() runs the activity up to resumed; idling afterwards lets fragment transactions finish
     * before the search below. Calling start() again builds a fresh activity and replaces all
     * three fields, which is how a test checks that the draft outlives the activity.
     */
    private void start() {
        controller = Robolectric.buildActivity(FakeCallActivity.class).setup();
        main = controller.get();
        idle();
        // If several NewCallFragment instances were attached, the last one in the list would win.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewCallFragment) {
                tab = (NewCallFragment) f;
            }
        }
    }

    /**
     * Runs every task queued on the main looper, so clicks that post work (dialogs, adapter
     * updates) have their effects visible to the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 250 times with a 20 ms sleep, about 5 seconds in all, idling each time so that
     * results posted back to the main thread are delivered; the final assert fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The unchecked cast lets the caller assign the result to any view type; a wrong type only
     * fails at the caller's assignment, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) tab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Builds the activity that the given one started last, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next started screen; the class check makes a click that opened the wrong screen fail
        // here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the same intent lets the new screen read the extras, such as the call,
        // that the caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result to the main screen, which resumes as on the phone. */
    private void back(Activity child) {
        // The result arrives while the main screen is paused and onResume follows, the same order
        // as on a device; the child's own intent identifies the request the result answers.
        controller.pause();
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        controller.resume();
    }

    /**
     * The cast assumes the newest dialog is a support AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void pick(AlertDialog dialog, int item) {
        // Clicks a list row with no row view; position and id are both the given index.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    /**
     * Reads back the draft call string that the form saves through AppUtils, so tests can check
     * what was persisted rather than only what is shown.
     */
    private Call draft() {
        Call call = new Call();
        call.deserialize(AppUtils.getSavedCall(ctx));
        return call;
    }

    /**
     * Arguments alternate between column name and value, e.g. ("display_name", "Bob") gives one
     * column; an odd count runs past the end of the array.
     */
    private Uri insert(Uri table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.putObject((String) pairs[i], pairs[i + 1]);
        }
        return ctx.getContentResolver().insert(table, values);
    }

    /**
     * Writes an 8x8 JPEG, so the file exists with a non-zero length; parent folders are created
     * first.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void newUserSavesCallWithTenSecondDelay() {
        // Tapping save with the default draft opens the time screen; the 10-second option stores
        // the call and closes that screen.
        start();
        view(R.id.save).performClick();
        SelectTimeActivity time = next(main, SelectTimeActivity.class);
        // The time is taken before the click, so a call stored at before + 10000 passes with up to
        // 1000 ms of slack; e.g. before = 1,000,000 accepts 1,009,000 to 1,011,000.
        long before = System.currentTimeMillis();
        time.findViewById(R.id.second_10_layout).performClick();
        assertTrue(time.isFinishing());

        ArrayList<Call> stored = CallRepository.getInstance().getCalls(ctx);
        assertEquals(1, stored.size());
        Call call = stored.get(0);
        assertEquals(before + 10000, call.getTime(), 1000);
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        assertEquals(call.getTime(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        JobScheduler jobs = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job is looked up by the call's uuid cast to int, and its extras must carry
        // the call's id under "ID".
        assertEquals(call.getId(), jobs.getPendingJob((int) call.getUuid()).getExtras().getLong("ID"));

        CallResultActivity result = next(time, CallResultActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.time_layout).getVisibility());
        long left = ((CountdownView) result.findViewById(R.id.set_time)).getRemainTime();
        // The countdown on the result screen must have started from at most the 10 seconds chosen.
        assertTrue(left > 0 && left <= 10000);
    }

    @Test
    public void callerComesFromContactsOrPresetsAndStaysAsDraft() throws Exception {
        // Contact and phone rows are inserted below under this same authority, for the form to
        // query.
        PhoneProvider.register("com.android.contacts");
        Uri contacts = Uri.parse("content://com.android.contacts/contacts");
        Uri phones = Uri.parse("content://com.android.contacts/data/phones");
        insert(contacts, "display_name", "Alice Smith");
        Uri bob = insert(contacts, "display_name", "Bob");
        // The phone rows point at contact ids 1 and 2, which the test takes to be the ids of the
        // two contacts above, in insert order.
        insert(phones, "contact_id", 1, "display_name", "Alice Smith", "data1", "555-0101");
        insert(phones, "contact_id", 2, "display_name", "Bob", "data1", "555-0202");
        start();

        // A suggestion while typing the name, then chosen.
        AutoCompleteTextView name = view(R.id.name);
        name.performClick();
        name.setText("ali");
        // Filtering runs off the main thread, so the test waits until "ali" leaves exactly one
        // suggestion, Alice.
        await(() -> name.getAdapter() != null && name.getAdapter().getCount() == 1);
        name.setText((String) name.getAdapter().getItem(0));
        // The listener gets a null parent and view, so it is checked only through the number it
        // fills in.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("555-0101", text(R.id.number));

        // A contact picked in the phone's contacts app.
        view(R.id.select_contact).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The picked contact is answered with Bob's row Uri; the draft's photo path is that Uri
        // with "/photo" appended.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(bob));
        assertEquals("Bob", text(R.id.name));
        assertEquals("555-0202", text(R.id.number));
        assertEquals(bob + "/photo", draft().getPhotoPath());

        // A preset caller, with its picture.
        view(R.id.photo_layout).performClick();
        dialog().findViewById(R.id.special_contacts).performClick();
        SelectCallActivity presets = next(main, SelectCallActivity.class);
        ((ListView) presets.findViewById(R.id.listview)).performItemClick(null, 6, 6);
        back(presets);
        assertEquals(ctx.getString(R.string.default_name_police), text(R.id.name));
        assertEquals("", text(R.id.number));
        assertTrue(new File(draft().getPhotoPath()).length() > 0);

        // A new activity must still show the preset name, so the choice is read back from the
        // saved draft.
        controller.pause();
        start();
        assertEquals(ctx.getString(R.string.default_name_police), text(R.id.name));
    }

    @Test
    public void photoFromGalleryIsCroppedAndFromCameraScaled() throws Exception {
        // The gallery picture gets a media row whose data column points at a real file.
        PhoneProvider.register("media");
        File beach = picture(new File(ctx.getCacheDir(), "beach.jpg"));
        Uri image = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", beach.getAbsolutePath());
        start();

        view(R.id.photo_layout).performClick();
        dialog().findViewById(R.id.gallery).performClick();
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        // A gallery pick is not used directly: a crop request follows, with the picked image as
        // data and the crop's output location as an extra.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop answers with no data intent, so the draft's photo path must come from the
        // output location sent in the request.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(cropped.getPath(), draft().getPhotoPath());

        view(R.id.photo_layout).performClick();
        dialog().findViewById(R.id.camera).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs here, so the test writes the picture where the capture request asked for
        // it.
        picture(new File(shot.getPath()));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String photo = draft().getPhotoPath();
        // The stored photo is a different, non-empty file rather than the raw shot.
        assertNotEquals(shot.getPath(), photo);
        assertTrue(new File(photo).length() > 0);
    }

    @Test
    public void voiceIsPlayedRecordedDeletedAndReturned() throws Exception {
        // Mounted external storage is set first so that the voice folder can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneProvider.register("media");
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        File hello = new File(AppUtils.getVoiceDirectory(ctx), "hello.mp3");
        new FileOutputStream(hello).close();
        insert(audio, "_data", hello.getPath(), "_display_name", "hello.mp3", "duration", 3000, "_size", 0, "date_modified", 1);
        // Two media rows share the one file but differ in display name; the list below is expected
        // to show only one of them.
        insert(audio, "_data", hello.getPath(), "_display_name", "hello.wav", "duration", 3000, "_size", 0, "date_modified", 1);
        // Playback of the file is given a 3000 ms duration with no preparation delay, and each
        // created player's shadow is collected so the first one's state can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hello.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();

        view(R.id.voice_layout).performClick();
        VoicelistActivity voices = next(main, VoicelistActivity.class);
        ListView list = voices.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        voices.findViewById(R.id.add_new).performClick();
        // The recorder is read from the screen's field by reflection; an empty file is made at its
        // output path so that saving finds a file.
        ShadowMediaRecorder recorder = shadowOf((android.media.MediaRecorder) ReflectionHelpers.getField(voices, "recorder"));
        new FileOutputStream(recorder.getOutputPath()).close();
        // The first positive press ends the recording dialog; the next dialog asks for a name, and
        // "greeting" is stored as greeting.mp3, which then heads the list and adds a third media
        // row.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.voicemanage_new_name)).setText("greeting");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        VoiceItem recorded = (VoiceItem) list.getAdapter().getItem(0);
        assertEquals("greeting.mp3", recorded.getName());
        assertEquals(3, ctx.getContentResolver().query(audio, null, null, null, null).getCount());

        // A long press on the new recording followed by confirmation must remove both its file and
        // its media row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(recorded.getPath()).exists());
        assertEquals(2, ctx.getContentResolver().query(audio, null, null, null, null).getCount());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // Menu item 2 is clicked with hello.mp3 selected, and the main screen then shows that
        // name; on the second visit item 1 is clicked with nothing selected, and the voice name is
        // hidden.
        shadowOf(voices).clickMenuItem(2);
        back(voices);
        assertEquals("hello.mp3", text(R.id.voice_name));

        view(R.id.voice_layout).performClick();
        VoicelistActivity none = next(main, VoicelistActivity.class);
        shadowOf(none).clickMenuItem(1);
        back(none);
        assertEquals(View.GONE, view(R.id.voice_name).getVisibility());
    }

    @Test
    public void callScreenIsChosenFromTabsOrHelpAsked() {
        start();
        view(R.id.ui_layout).performClick();
        SelectCallPageActivity page = next(main, SelectCallPageActivity.class);
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        // The second tab's label starts with "Samsung (".
        assertEquals(2, tabs.getTabCount());
        assertTrue(tabs.getTabAt(1).getText().toString().startsWith("Samsung ("));
        GridView grid = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // Only the fragment whose "index" argument is 0 holds the grid used here.
            if (f instanceof SelectUiFragment && f.getArguments().getInt("index") == 0) {
                grid = f.getView().findViewById(R.id.grid_view);
            }
        }

        // Grid item 0 opens the screenshot help screen, whose feedback button sends a message with
        // the device maker and model as its subject.
        grid.performItemClick(null, 0, 0);
        ScreenShotActivity help = next(page, ScreenShotActivity.class);
        help.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        int nexus5 = 0;
        // Scans the grid for the entry with id 16; choosing it closes the page, and after the main
        // screen resumes it shows "Google Nexus 5".
        while (((Ui) grid.getAdapter().getItem(nexus5)).getId() != 16) {
            nexus5++;
        }
        grid.performItemClick(null, nexus5, nexus5);
        assertTrue(page.isFinishing());
        controller.pause();
        controller.resume();
        assertEquals("Google Nexus 5", text(R.id.ui));
    }

    @Test
    public void moreSettingsComeBackToTheForm() {
        start();
        view(R.id.more_setting_layout).performClick();
        CallMoreSettingActivity more = next(main, CallMoreSettingActivity.class);
        more.findViewById(R.id.private_layout).performClick();
        more.findViewById(R.id.vibrate_layout).performClick();
        more.findViewById(R.id.ring_layout).performClick();
        // The ring setting opens another screen; answering it with OK and an empty intent must
        // leave the ringtone as the silent label.
        shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivity(), Activity.RESULT_OK, new Intent());

        more.findViewById(R.id.repeat_layout).performClick();
        pick(dialog(), 0);
        // Row 0 of the first dialog, then row 1 of the one it opens, give 3 repeats at a 1-minute
        // interval.
        pick(dialog(), 1);
        assertEquals("3 times , 1 minute", ((TextView) more.findViewById(R.id.repeat)).getText().toString());
        more.findViewById(R.id.talk_time_layout).performClick();
        // The negative button of the first talk-time dialog leads to an input dialog, where 45 is
        // entered.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        ((EditText) dialog().findViewById(R.id.dialog_input)).setText("45");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        more.findViewById(R.id.call_type_layout).performClick();
        dialog().findViewById(R.id.missed).performClick();
        dialog().findViewById(R.id.show_notification).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        shadowOf(more).clickMenuItem(android.R.id.home);
        back(more);
        view(R.id.save).performClick();
        // Saving from the form starts a screen whose "call" extra carries every setting made
        // above; missed with notification is stored as type 3.
        Call call = (Call) shadowOf(main).getNextStartedActivity().getSerializableExtra("call");
        assertTrue(call.isPrivateNumber());
        assertFalse(call.isVibrate());
        assertEquals(ctx.getString(R.string.detailSilent), call.getRingtone());
        assertEquals(3, call.getRepeatCount());
        assertEquals(1, call.getRepeatInterval());
        assertEquals(45, call.getTalkTime());
        assertEquals(3, call.getType());
        assertTrue(call.isShowNotification());
    }

    @Test
    public void customTimeAndOutgoingResultLeadToTheTabs() {
        // A draft of type 2 is saved before start() so that the form opens with it.
        Call outgoing = new Call();
        outgoing.setType(2);
        AppUtils.saveCall(ctx, outgoing.serialize());
        start();
        view(R.id.save).performClick();
        SelectTimeActivity time = next(main, SelectTimeActivity.class);
        time.findViewById(R.id.second_custome_layout).performClick();
        DatePicker date = dialog().findViewById(R.id.date_picker);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year, date.getYear());
        // Month 0 is January, so the date set is 15 January of next year, at 09:45 in the default
        // time zone.
        date.updateDate(year + 1, 0, 15);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        TimePicker clock = dialog().findViewById(R.id.time_picker);
        clock.setCurrentHour(9);
        clock.setCurrentMinute(45);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        long at = new GregorianCalendar(year + 1, 0, 15, 9, 45).getTimeInMillis();
        // A 999 ms slack allows for the stored time differing from the exact minute by less than a
        // second.
        assertEquals(at, CallRepository.getInstance().getCalls(ctx).get(0).getTime(), 999);

        CallResultActivity result = next(time, CallResultActivity.class);
        // For this draft the result screen hides the countdown and shows the call-history message
        // instead.
        assertEquals(View.GONE, result.findViewById(R.id.time_layout).getVisibility());
        assertEquals(ctx.getString(R.string.added_to_call_history),
                ((TextView) result.findViewById(R.id.set_message)).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        result.findViewById(R.id.btn_schedule).performClick();
        // The main screen is paused and resumed after each button so it can act on the result
        // screen's choice: schedule leads to page 2 and make-another back to page 0.
        controller.pause();
        controller.resume();
        assertEquals(2, pager.getCurrentItem());
        result.findViewById(R.id.btn_make_another).performClick();
        controller.pause();
        controller.resume();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void subScreensShowUpAndLeaveByIt() {
        for (Class<? extends AppCompatActivity> type : Arrays.asList(EditActivity.class,
                CallMoreSettingActivity.class, SelectTimeActivity.class, SelectCallActivity.class,
                VoicelistActivity.class, SelectCallPageActivity.class, ScreenShotActivity.class,
                CallResultActivity.class, SettingActivity.class, HelpActivity.class, WidgetHelpActivity.class)) {
            // Every screen gets a blank call as its "call" extra, since some of them read one when
            // created.
            Intent intent = new Intent(ctx, type).putExtra("call", new Call());
            AppCompatActivity screen = Robolectric.buildActivity(type, intent).setup().get();
            int options = screen.getSupportActionBar().getDisplayOptions();
            // The class name is the assert message, so a failure names the screen that lacks the
            // up button or did not close from it.
            assertTrue(type.getSimpleName(), (options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
