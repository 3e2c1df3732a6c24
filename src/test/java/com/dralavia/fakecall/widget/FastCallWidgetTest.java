/*
 * Drives FastCallActivity, the settings list, WidgetActivity and the in-call screen as a user
 * would, through Robolectric shadows of the widget manager, toasts and the main looper clock. The
 * first test follows one fast call from save through widget tap, delayed ring and hang-up to the
 * call log and a widget redraw. The second fills the fast call from a picked contact after a
 * recreate. Both read the saved call back: the widget and settings show its name, and AppSettings
 * holds its serialized form.
 */
package com.dralavia.fakecall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.SettingActivity;
import com.dralavia.fakecall.incall.IncallBaseActivity;
import com.dralavia.fakecall.menu.FastCallActivity;
import com.dralavia.fakecall.menu.WidgetActivity;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.SettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The fast call edited in FastCallActivity, and the home-screen widget that places it.
 */
@RunWith(RobolectricTestRunner.class)
public class FastCallWidgetTest {

    /**
     * Opens a set-up FastCallActivity and types into its name and number fields; saving is left to
     * the caller.
     */
    private static FastCallActivity openFastCall(String name, String number) {
        FastCallActivity fastCall = Robolectric.setupActivity(FastCallActivity.class);
        ((TextView) fastCall.findViewById(R.id.fast_call_name)).setText(name);
        ((TextView) fastCall.findViewById(R.id.fast_call_number)).setText(number);
        return fastCall;
    }

    /**
     * As a new user: widget on the home screen, fast call "Anna" saved, widget tapped; after the
     * toast and CallAlarm's delay the in-call screen rings with Anna, and the ended call goes to
     * the call log and redraws the widget.
     */
    @Test
    public void fastCallRingsWithItsNameAfterTheWidgetTap() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProvider callLog = PhoneProvider.register(CallLog.AUTHORITY);
        // A widget instance bound to the provider and its layout; its id is how the test reaches
        // the drawn views.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FastCallWidgetProvider.class,
                R.layout.widget_fast_call);

        FastCallActivity fastCall = openFastCall("Anna", "555-0100");
        fastCall.findViewById(R.id.fast_call_save).performClick();
        // Saving closes the editor.
        assertTrue(fastCall.isFinishing());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        TextView widgetName = (TextView) widget.findViewById(R.id.widget_fast_call_name);
        assertEquals("Anna", widgetName.getText().toString());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        ListView rows = (ListView) settings.findViewById(R.id.listview);
        // The first settings row shows the fast call's name as its summary.
        assertEquals("Anna", ((SettingItem) rows.getItemAtPosition(0)).getSummary());

        widget.findViewById(R.id.widget_fast_call_layout).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks see only later
        // starts.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), tap.getComponent().getClassName());
        // Only onCreate runs, and that alone shows the toast.
        Robolectric.buildActivity(WidgetActivity.class, tap).create();
        assertEquals("Will call you 3s later", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs what is due now without moving the clock, so no screen has started yet.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The ring intent marks the call as coming from the widget.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertTrue(ring.getBooleanExtra("isWidget", false));
        // The in-call class is read from the intent, since the test does not fix which screen
        // rings.
        ActivityController<? extends Activity> incall = Robolectric.buildActivity(classOf(ring), ring).setup();
        assertEquals("Anna", ((TextView) incall.get().findViewById(R.id.nameTV)).getText().toString());
        assertEquals("555-0100", ((TextView) incall.get().findViewById(R.id.numberTV)).getText().toString());

        // Blanked so that the final check proves the widget was drawn again after the call.
        widgetName.setText("");
        ((IncallBaseActivity) incall.get()).endCall();
        incall.pause().stop().destroy();
        Cursor row = callLog.rows(CallLog.Calls.CONTENT_URI);
        assertTrue(row.moveToFirst());
        // The ended call is logged as missed under the fast call's name.
        assertEquals("Anna", row.getString(row.getColumnIndex(CallLog.Calls.CACHED_NAME)));
        assertEquals(CallLog.Calls.MISSED_TYPE, row.getInt(row.getColumnIndex(CallLog.Calls.TYPE)));
        row.close();
        assertEquals("Anna", widgetName.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** After a rotation, a contact picked with the photo takes the fast call's name, number and photo. */
    @Test
    public void pickedContactGivesNameNumberAndPhoto() {
        PhoneProvider contacts = PhoneProvider.register(ContactsContract.AUTHORITY);
        Uri contact = contacts.insert(ContactsContract.Contacts.CONTENT_URI, new ContentValues());
        ContentValues phone = new ContentValues();
        // The phone row points at the contact through its id, the last segment of the contact URI.
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contact.getLastPathSegment());
        phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Anna");
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555-0100");
        contacts.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);

        // recreate() mimics the rotation; afterwards the layout must hold exactly one child.
        FastCallActivity fastCall = Robolectric.buildActivity(FastCallActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) fastCall.findViewById(R.id.fast_call_layout)).getChildCount());
        fastCall.findViewById(R.id.fast_call_photo).performClick();
        Intent pick = shadowOf(fastCall).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the pick back with the contact URI as data.
        shadowOf(fastCall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        fastCall.findViewById(R.id.fast_call_save).performClick();

        Call call = new Call();
        call.deserialize(AppSettings.getInstance(fastCall).getDefaultCall());
        assertEquals("Anna", call.getName());
        assertEquals("555-0100", call.getNumber());
        // The photo path is the contact URI with /photo appended.
        assertEquals(contact + "/photo", call.getPhotoPath());
    }
}
