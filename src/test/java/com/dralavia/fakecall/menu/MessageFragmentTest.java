/*
 * Robolectric tests of the message tab. Each test launches the app through its launcher activity,
 * opens page 1 and drives the tab's views and dialogs. Content providers are registered for SMS,
 * MMS, media and contacts, so the test can seed contacts and media and read back what a save
 * wrote. Started activities are taken from the main activity's shadow with next and answered with
 * answer, which stands in for pickers, the camera and the system dialog that changes the default
 * SMS app. ShadowSms's default package is switched between the app and OTHER_SMS_APP to play the
 * user's choice in that dialog.
 */
package com.dralavia.fakecall.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralavia.fakecall.AdActivity;
import com.dralavia.fakecall.FakeCallActivity;
import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The message tab as the main screen hosts it, for a new user, with the phone's SMS, MMS, media
 * and contacts providers as stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    /**
     * Another app's package name, set as the default SMS app when a test needs the app to ask for
     * that role.
     */
    private static final String OTHER_SMS_APP = "com.android.messaging";
    private PhoneProvider sms;
    private PhoneProvider mms;
    private PhoneProvider media;
    private PhoneProvider contacts;
    private ActivityController<FakeCallActivity> main;
    private String pkg;

    @Before
    public void setUp() {
        // Providers registered under these authorities receive the app's reads and writes; the
        // test reads them back through rows and file.
        sms = PhoneProvider.register("sms");
        mms = PhoneProvider.register("mms");
        media = PhoneProvider.register(MediaStore.AUTHORITY);
        contacts = PhoneProvider.register(Contacts.CONTENT_URI.getAuthority());
        // External storage is reported as mounted so attachments and recordings can be written to
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pkg = RuntimeEnvironment.getApplication().getPackageName();
        launch();
    }

    @Test
    public void compose_suggestionPickFolderAndTime_keptAsDraftAcrossPauses() {
        // Each contact gets a Phone row linked by contact_id, with the number in data1. Only
        // Alice's name matches "ali".
        long alice = insert(contacts, Contacts.CONTENT_URI, "display_name", "Alice Smith");
        insert(contacts, Phone.CONTENT_URI, "contact_id", alice, "display_name", "Alice Smith", "data1", "555-0100");
        long bob = insert(contacts, Contacts.CONTENT_URI, "display_name", "Bob");
        insert(contacts, Phone.CONTENT_URI, "contact_id", bob, "display_name", "Bob", "data1", "555-0199");

        AutoCompleteTextView name = (AutoCompleteTextView) view(R.id.message_name);
        click(R.id.message_name);
        name.setText("ali");
        ListAdapter suggestions = name.getAdapter();
        // Suggestions are filtered off the main thread, so the loop drains the looper for up to 5
        // s of real time until the adapter has items.
        for (long end = System.currentTimeMillis() + 5000; suggestions.getCount() == 0 && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(1, suggestions.getCount());
        // The suggestion text is set first, then the item click, which must fill in the number
        // from that contact's Phone row.
        name.setText((String) suggestions.getItem(0));
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("555-0100", text(R.id.message_number));

        click(R.id.select_contact);
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK + " " + Contacts.CONTENT_URI, pick.getAction() + " " + pick.getData());
        // The pick result carries Bob's contact URI, which must replace both the name and the
        // number in the form.
        answer(pick, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "" + bob)));
        assertEquals("Bob 555-0199", text(R.id.message_name) + " " + text(R.id.message_number));

        ((TextView) view(R.id.message_content)).setText("See you at noon");
        click(R.id.folder_layout);
        // Item 1 of the folder dialog is the one whose label is the "sent" string, checked in the
        // form below.
        choose(1);
        pickTime(2024, Calendar.MARCH, 5, 9, 30);
        String form = form();
        assertTrue(form, form.contains(app().getString(R.string.sent)));

        // The whole activity is destroyed and the app launched again. The joined form must come
        // back unchanged, so the draft is kept across the restart.
        main.pause().stop().destroy();
        launch();
        assertEquals(form, form());
    }

    @Test
    public void attachment_eachEntryInOrderStartsItsSourceAndShowsTheFile() throws Exception {
        // Each expected source is written as the action followed by the type, or the data when
        // there is no type; the camera requests show "null".
        String[] sources = {Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.ACTION_IMAGE_CAPTURE + " null", Intent.ACTION_GET_CONTENT + " video/*",
                MediaStore.ACTION_VIDEO_CAPTURE + " null", Intent.ACTION_GET_CONTENT + " audio/*"};
        // A null store marks the camera entry, which is answered by writing the file instead of
        // returning a media row.
        Uri[] stores = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        String[] files = {"pic.jpg", null, "clip.mp4", "take.mp4", "song.mp3"};
        // The array has six entries. The loop covers the first five, and entry 5, the voice
        // recording, is tested after it.
        assertEquals(6, app().getResources().getStringArray(R.array.mms_attachment).length);
        for (int entry = 0; entry < 5; entry++) {
            attach(entry);
            Intent source = next();
            assertEquals(sources[entry], source.getAction() + " " + (source.getType() != null ? source.getType() : source.getData()));
            if (stores[entry] == null) {
                // The camera writes the photo to the file behind the URI the app handed it.
                Cursor output = media.rows((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                output.moveToFirst();
                File photo = new File(output.getString(output.getColumnIndex("_data")));
                output.close();
                write(photo, new byte[]{1, 2, 3});
                files[entry] = photo.getName();
                answer(source, null);
            } else {
                // Every other source is answered with the URI of a new media row backed by a real
                // file.
                answer(source, new Intent().setData(mediaRow(stores[entry], files[entry], new byte[]{4, 5})));
            }
            assertShown(files[entry]);
        }

        // The clip is named after a second, which may tick over during attach. Writing a file
        // under both the earlier and the later name covers either case.
        String before = AppUtils.generateFileName();
        attach(5);
        // The microphone writes the clip under the name of the second the recording started.
        for (String name : new String[]{before, AppUtils.generateFileName()}) {
            write(new File(AppUtils.getVoiceDirectory(app()), name + ".mp3"), new byte[]{6});
        }
        // After the first OK the latest dialog holds the name field. The second OK, with
        // "greeting" typed in, must show the clip as greeting.mp3.
        ok();
        ((TextView) dialog().findViewById(R.id.voicemanage_new_name)).setText("greeting");
        ok();
        assertShown("greeting.mp3");

        // Deleting the attachment hides both the attachment row and the subject field again.
        click(R.id.delete);
        assertEquals(View.GONE, view(R.id.attachment_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.subject).getVisibility());
    }

    @Test
    public void saveSms_receivedWithPickedTime_isInStoreNotifiedAndResultOpensSchedule() {
        // With another app as default, saving asks for the role. The default is switched to this
        // app before that request is answered, as if the user accepted.
        ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        long picked = pickTime(2024, Calendar.MARCH, 5, 9, 30);
        click(R.id.save);
        ShadowSms.setDefaultSmsPackage(pkg);
        answer(next(), null);

        Cursor row = sms.rows(Sms.CONTENT_URI);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Dividing by 1000 and multiplying back drops any milliseconds. picked has zero seconds
        // and milliseconds, for example 9:30:00.000 local time, so the two values match only if
        // the stored date is the picked minute.
        assertEquals(picked, row.getLong(row.getColumnIndex("date")) / 1000 * 1000);
        assertEquals(Sms.MESSAGE_TYPE_INBOX, row.getInt(row.getColumnIndex("type")));
        // The name, number and content were left empty, so the stored message carries the number
        // 212-000-2668 and the sms_content string.
        assertEquals("212-000-2668 " + app().getString(R.string.sms_content),
                row.getString(row.getColumnIndex("address")) + " " + row.getString(row.getColumnIndex("body")));
        row.close();
        NotificationManager nm = (NotificationManager) app().getSystemService(Activity.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.new_call_private_number_content),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // The second started activity is the request to switch back. Answering it starts
        // MsgResultActivity.
        answer(next(), null);
        Intent result = next();
        assertEquals(MsgResultActivity.class.getName(), result.getComponent().getClassName());
        MsgResultActivity page = Robolectric.buildActivity(MsgResultActivity.class, result).setup().get();
        // The schedule button finishes the result page. After the main activity resumes, its pager
        // is on page 2, the schedule tab.
        page.findViewById(R.id.btn_schedule).performClick();
        assertTrue(page.isFinishing());
        main.pause().resume();
        assertEquals(2, ((ViewPager) app().findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void saveMms_picture_storesMessagePartsAddressAndPictureBytes() throws Exception {
        // The app is already the default, so saving inserts at once without asking.
        ShadowSms.setDefaultSmsPackage(pkg);
        // Arbitrary bytes; the test checks only that they are copied byte for byte into the part's
        // file.
        byte[] picture = "not really a jpeg".getBytes("UTF-8");
        attach(0);
        answer(next(), new Intent().setData(mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "pic.jpg", picture)));
        ((TextView) view(R.id.subject)).setText("Holiday");
        click(R.id.save);

        // The picture's bytes go into the first part of the first message on a worker thread.
        Uri partsUri = Uri.parse("content://mms/1/part");
        // The file that backs part 1 of message 1. It is polled for up to 5 s of real time because
        // the copy runs on a worker thread.
        File copy = mms.file(Uri.withAppendedPath(partsUri, "1"));
        for (long end = System.currentTimeMillis() + 5000; copy.length() < picture.length && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
        Cursor message = mms.rows(Mms.CONTENT_URI);
        assertEquals(1, message.getCount());
        message.moveToFirst();
        // The first message gets id 1 and is stored in the inbox with the typed subject and a
        // positive thread id.
        assertEquals(1, message.getLong(message.getColumnIndex("_id")));
        assertEquals(Mms.MESSAGE_BOX_INBOX, message.getInt(message.getColumnIndex("msg_box")));
        assertEquals("Holiday", message.getString(message.getColumnIndex("sub")));
        assertTrue(message.getLong(message.getColumnIndex("thread_id")) > 0);
        message.close();
        Cursor parts = mms.rows(partsUri);
        StringBuilder found = new StringBuilder();
        // Each part is written as its id and content type, then whether it references pic.jpg for
        // the SMIL part, or its text for the others. The expected order is image, SMIL, text.
        while (parts.moveToNext()) {
            String type = parts.getString(parts.getColumnIndex("ct"));
            String text = parts.getString(parts.getColumnIndex("text"));
            found.append(parts.getLong(parts.getColumnIndex("_id"))).append(' ').append(type).append(':')
                    .append(type.equals("application/smil") ? text.contains("src=\"pic.jpg\"") : text).append(", ");
        }
        parts.close();
        assertEquals("1 image/jpeg:null, 2 application/smil:true, 3 text/plain:" + app().getString(R.string.sms_content) + ", ",
                found.toString());
        // The address row holds the sender number used for the message.
        Cursor address = mms.rows(Uri.parse("content://mms/1/addr"));
        assertTrue(address.moveToFirst());
        assertEquals("212-000-2668", address.getString(address.getColumnIndex("address")));
        address.close();
        // An MMS save writes nothing to the SMS provider.
        assertEquals(0, count(sms, Sms.CONTENT_URI));
    }

    @Test
    public void defaultSmsApp_askedOnSave_insertsOnYesAndSwitchesBack_tipOnNo() {
        ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        // Checked first so that a missing component fails here, with the list, rather than at the
        // role request.
        assertEligibleAsDefaultSmsApp();
        click(R.id.save);
        Intent ask = next();
        assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT + " " + pkg,
                ask.getAction() + " " + ask.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
        // Nothing is stored until the role request is answered.
        assertEquals(0, count(sms, Sms.CONTENT_URI));

        ShadowSms.setDefaultSmsPackage(pkg);
        // Accepting stores the SMS and then asks to give the role back to the package that held it
        // before.
        answer(ask, null);
        assertEquals(1, count(sms, Sms.CONTENT_URI));
        Intent back = next();
        assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT + " " + OTHER_SMS_APP,
                back.getAction() + " " + back.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));

        // This time the default stays with the other app when the request is answered, so the tip
        // dialog is shown and no second SMS is stored.
        ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        click(R.id.save);
        answer(next(), null);
        assertEquals(app().getString(R.string.set_fake_default_sms_tip),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, count(sms, Sms.CONTENT_URI));
    }

    /** The phone offers an app as default SMS app only when it has these four components. */
    private void assertEligibleAsDefaultSmsApp() {
        // A receiver or service adds the permission that guards it, and the activity adds a count.
        // Comparing the whole list fixes which components exist, their permissions and their
        // order.
        PackageManager pm = context().getPackageManager();
        Uri to = Uri.parse("smsto:5550100");
        List<String> found = new ArrayList<>();
        for (ResolveInfo r : pm.queryBroadcastReceivers(new Intent(Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0)) {
            found.add(r.activityInfo.permission);
        }
        for (ResolveInfo r : pm.queryBroadcastReceivers(new Intent(Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setPackage(pkg), 0)) {
            found.add(r.activityInfo.permission);
        }
        found.add(pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, to).setPackage(pkg), 0).size() + " sendto");
        for (ResolveInfo r : pm.queryIntentServices(new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, to).setPackage(pkg), 0)) {
            found.add(r.serviceInfo.permission);
        }
        assertEquals("[android.permission.BROADCAST_SMS, android.permission.BROADCAST_WAP_PUSH, 1 sendto, "
                + "android.permission.SEND_RESPOND_VIA_MESSAGE]", found.toString());
    }

    /** Starts the app from the launcher and opens the message tab, as a user does. */
    private void launch() {
        // The launcher intent opens AdActivity, whose next started activity is the main screen.
        // One second of shadow time runs its delayed work before page 1, the message tab, is
        // selected.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity first = Robolectric.buildActivity(AdActivity.class, launcher).setup().get();
        main = Robolectric.buildActivity(FakeCallActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) app().findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
    }

    private static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private FakeCallActivity app() {
        return main.get();
    }

    /**
     * Looks up the view inside the attached MessageFragment and throws AssertionError when the tab
     * is not attached.
     */
    private View view(int id) {
        for (Fragment fragment : app().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no message tab");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Joins the five fields with "|", so a change in any of them shows up in one comparison.
     */
    private String form() {
        return text(R.id.message_name) + "|" + text(R.id.message_number) + "|" + text(R.id.message_content)
                + "|" + text(R.id.folder) + "|" + text(R.id.time);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the given row of the latest dialog's list, then runs the work it posted.
     */
    private static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void attach(int entry) {
        click(R.id.attachment);
        choose(entry);
    }

    private void assertShown(String file) {
        assertEquals(file, text(R.id.file_name));
        assertEquals(View.VISIBLE, view(R.id.subject).getVisibility());
    }

    /** Picks the date, then the time, in the two dialogs of the time row; returns that time. */
    private long pickTime(int year, int month, int day, int hour, int minute) {
        // The time row opens a date dialog first; its OK brings up the time dialog.
        click(R.id.time_layout);
        ((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(year, month, day);
        ok();
        TimePicker time = (TimePicker) dialog().findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        ok();
        // clear() zeroes every field, including seconds and milliseconds, so the value is the
        // picked minute in the default time zone.
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, month, day, hour, minute);
        return picked.getTimeInMillis();
    }

    /**
     * Takes the next started activity from the main activity's shadow, or null when there is none.
     */
    private Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Delivers RESULT_OK for the request to the main activity; data may be null, as the camera's
     * result is.
     */
    private void answer(Intent request, Intent data) {
        shadowOf(app()).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    private static int count(PhoneProvider provider, Uri uri) {
        Cursor rows = provider.rows(uri);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /**
     * pairs alternate between column names and values. Long values are stored as long and all
     * others are cast to String. The row id is parsed from the last path segment of the returned
     * URI.
     */
    private static long insert(PhoneProvider provider, Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Long) {
                values.put((String) pairs[i], (Long) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return Long.parseLong(provider.insert(uri, values).getLastPathSegment());
    }

    /** A file of the phone's media store, as a picker hands it back. */
    private Uri mediaRow(Uri collection, String name, byte[] bytes) throws IOException {
        // The file is written under the app's external files directory and recorded as the _data
        // of a new row in the given collection. The returned URI is the collection followed by
        // that row id.
        File file = new File(context().getExternalFilesDir(null), name);
        write(file, bytes);
        return Uri.withAppendedPath(collection, "" + insert(media, collection, "_data", file.getAbsolutePath()));
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates the parent directories first, then overwrites the file with the given bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
