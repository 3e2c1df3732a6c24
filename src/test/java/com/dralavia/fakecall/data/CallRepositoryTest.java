/*
 * Robolectric tests that drive CallRepository and CallAlarmHelper in the order the app's screens
 * call them, then read back the stored rows, the alarms held by the shadow AlarmManager and the
 * rows of a call-log provider registered by the test. The helpers save and schedule build a call
 * with a fixed name and number; schedule also arms it by its row id. State is always read back
 * through the repository singleton rather than trusted from the object that was written, so an id
 * or uuid that matches proves the repository assigned and kept it.
 */
package com.dralavia.fakecall.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.Msg;
import com.dralavia.fakecall.util.CallAlarmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CallRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CallRepository repository = CallRepository.getInstance();

    /**
     * Wraps the application's AlarmManager in its Robolectric shadow so a test can count the
     * alarms scheduled at that moment.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Saves and arms a call the way SelectTimeActivity does for a new one. */
    private Call schedule(long time, int repeatCount, int repeatInterval) {
        Call call = save(time, repeatCount, repeatInterval);
        CallAlarmHelper.scheduleCallById(context, call.getId());
        return call;
    }

    /**
     * Stores the call without arming it. Time is in milliseconds, create time in seconds. save
     * must return true, so a failed insert stops the test here.
     */
    private Call save(long time, int repeatCount, int repeatInterval) {
        Call call = new Call();
        call.setName("Anna");
        call.setNumber("555-0100");
        call.setTime(time);
        call.setRepeatCount(repeatCount);
        call.setRepeatInterval(repeatInterval);
        call.setCreateTime(System.currentTimeMillis() / 1000);
        assertTrue(repository.save(context, call));
        return call;
    }

    @Test
    public void savedCallIsReadBackResavedUnderItsIdAndDeleted() {
        // One minute ahead with no repeats, so exactly one alarm is expected for the call.
        long time = System.currentTimeMillis() + 60000;
        Call saved = schedule(time, 0, 0);
        assertTrue(saved.getId() > 0);
        // save fills in both the row id and a nonzero uuid on the object it was given.
        assertNotEquals(0, saved.getUuid());
        assertEquals(1, alarms().getScheduledAlarms().size());

        Call read = repository.getCall(context, saved.getId());
        assertEquals(saved.getId(), read.getId());
        assertEquals(saved.getUuid(), read.getUuid());
        assertEquals("Anna", read.getName());
        assertEquals(time, read.getTime());

        // SelectTimeActivity, editing a stored call: cancel (which deletes the row), then save.
        read.setTime(time + 60000);
        // Cancelling also deletes the row, so the save that follows must insert it again under the
        // id and uuid the object still carries. The size check of 1 shows no second row appears.
        CallAlarmHelper.cancelCall(context, read.getId());
        assertTrue(repository.save(context, read));
        CallAlarmHelper.scheduleCallById(context, read.getId());
        assertEquals(saved.getId(), read.getId());
        assertEquals(saved.getUuid(), read.getUuid());
        assertEquals(1, repository.getCalls(context).size());
        assertEquals(time + 60000, repository.getCall(context, saved.getId()).getTime());
        // The old alarm was cancelled and one new one was armed, so the count stays at one rather
        // than two.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // ScheduleFragment: cancel by the row id, then delete.
        CallAlarmHelper.cancelCall(context, saved.getId());
        repository.deleteCall(context, saved.getId());
        assertNull(repository.getCall(context, saved.getId()));
        assertEquals(0, repository.getCalls(context).size());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void repeatsOfTwoCallsKeepDistinctAlarms() {
        long time = System.currentTimeMillis() + 60000;
        // Both calls share the same time and repeat settings. Twenty alarms, ten apiece, remain
        // only if the two calls' pending intents are distinct; equal ones would replace each other
        // in AlarmManager.
        schedule(time, 10, 1);
        schedule(time, 10, 1);
        assertEquals(20, alarms().getScheduledAlarms().size());
    }

    @Test
    public void pastCallIsLoggedOnceNotAgainAtEachStart() {
        // Call-log inserts made by the app land in this provider, where count reads them back.
        PhoneProvider log = PhoneProvider.register(CallLog.AUTHORITY);
        // An hour in the past: scheduling writes one call-log row and arms nothing, as the checks
        // below confirm.
        Call past = schedule(System.currentTimeMillis() - 3600000, 0, 0);
        assertEquals(1, count(log));

        // FakeCallActivity re-arms the stored calls at every start.
        CallAlarmHelper.scheduleFutureCalls(context);
        // Two restarts in a row must neither log the past call again nor arm it, and the stored
        // row must survive both runs.
        CallAlarmHelper.scheduleFutureCalls(context);
        assertEquals(1, count(log));
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(past.getId(), repository.getCalls(context).get(0).getId());

        // Only saved, not armed, so the single alarm checked below can come only from
        // scheduleFutureCalls.
        Call future = save(System.currentTimeMillis() + 60000, 0, 0);
        CallAlarmHelper.scheduleFutureCalls(context);
        assertEquals(1, count(log));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The alarm's intent carries the future call's uuid under "UUID"; 0 is returned when the
        // extra is absent, and that would fail against a nonzero uuid.
        assertEquals(future.getUuid(), shadowOf(alarms().getScheduledAlarms().get(0).operation)
                .getSavedIntent().getLongExtra("UUID", 0));
    }

    /**
     * Closes the cursor in finally, so it is released even when getCount throws.
     */
    private int count(PhoneProvider log) {
        Cursor cursor = log.rows(CallLog.Calls.CONTENT_URI);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void messageIsSavedReplacedOnEditAndDeleted() {
        Msg msg = new Msg();
        msg.setNumber("555-0101");
        msg.setContent("hello");
        // saveMessage returns the new row id. It is copied onto the Msg so the object matches what
        // was stored.
        long id = repository.saveMessage(context, msg);
        msg.setId(id);
        assertEquals("hello", repository.getMessage(context, id).getContent());

        // MessageFragment, editing: the old row goes, the message is saved under a new id.
        msg.setContent("changed");
        repository.deleteMessage(context, id);
        // Because the old row was deleted first, saving the same Msg inserts a fresh row. The old
        // id must now read null, and only one message may remain.
        long newId = repository.saveMessage(context, msg);
        assertNull(repository.getMessage(context, id));
        Msg read = repository.getMessage(context, newId);
        assertEquals(newId, read.getId());
        assertEquals("changed", read.getContent());
        assertEquals(1, repository.getMessages(context).size());

        repository.deleteMessage(context, newId);
        assertEquals(0, repository.getMessages(context).size());
    }
}
