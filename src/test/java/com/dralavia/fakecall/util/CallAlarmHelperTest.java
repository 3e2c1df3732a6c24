/*
 * Saves calls through CallRepository and checks what CallAlarmHelper leaves in the Robolectric
 * AlarmManager, the JobScheduler and the call log provider. armed() flattens alarms and pending
 * jobs into strings, so one comparison covers request codes, trigger times, job ids and the ID
 * extra. Occurrence i of a call is expected to use uuid plus i as both its alarm request code and
 * its job id, with the call's database id in the job's ID extra.
 */
package com.dralavia.fakecall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import com.dralavia.fakecall.FakeCallActivity;
import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Arming a saved call: one alarm and one job per occurrence, re-armed at start-up,
 * disarmed when the call is deleted; a call already due goes straight to the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAlarmHelperTest {
    private Application app;
    private PhoneProvider callLog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered so that the missed-call row of a call already due lands in a provider the
        // test can read.
        callLog = PhoneProvider.register(CallLog.AUTHORITY);
    }

    /**
     * Saves a call for 555-0100 with the given time and repeat settings; the tests read its id and
     * uuid after saving.
     */
    private Call save(long time, int repeatInterval, int repeatCount) {
        Call call = new Call();
        call.setNumber("555-0100");
        call.setTime(time);
        call.setRepeatInterval(repeatInterval);
        call.setRepeatCount(repeatCount);
        CallRepository.getInstance().save(app, call);
        return call;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Request code and trigger time of each alarm, and id and extra ID of each job, in order. */
    private List<String> armed() {
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            // The request code comes from the alarm's PendingIntent shadow, and the trigger time
            // is in milliseconds.
            armed.add("alarm " + shadowOf(a.operation).getRequestCode() + " @" + a.getTriggerAtMs());
        }
        for (JobInfo j : jobs().getAllPendingJobs()) {
            armed.add("job " + j.getId() + " ID=" + j.getExtras().getLong("ID"));
        }
        return armed;
    }

    @Test
    public void armsEachOccurrenceOnceAndCancelCallDisarmsThem() {
        // One minute ahead, so both calls count as future.
        long t = System.currentTimeMillis() + 60000;
        Call single = save(t, 0, 0);
        // Interval 5 and count 3 give three alarms 300000 ms apart, at t, t + 300000 and t +
        // 600000. The interval is therefore taken in minutes, and the count includes the first
        // ring.
        Call repeated = save(t, 5, 3);
        CallAlarmHelper.scheduleCallById(app, single.getId());
        CallAlarmHelper.scheduleCallById(app, repeated.getId());

        long u = single.getUuid();
        long r = repeated.getUuid();
        List<String> expected = new ArrayList<>();
        expected.add("alarm " + u + " @" + t);
        for (int i = 0; i < 3; i++) {
            expected.add("alarm " + (r + i) + " @" + (t + i * 300000L));
        }
        List<String> armed = armed();
        // The full list is the failure message, so a failure shows what was armed.
        assertTrue(armed.toString(), armed.containsAll(expected));
        assertTrue(armed.contains("job " + u + " ID=" + single.getId()));
        for (int i = 0; i < 3; i++) {
            assertTrue(armed.contains("job " + (r + i) + " ID=" + repeated.getId()));
        }
        // Four alarms plus four jobs, so nothing else may be armed.
        assertEquals(8, armed.size());

        CallAlarmHelper.cancelCall(app, single.getId());
        CallAlarmHelper.cancelCall(app, repeated.getId());
        assertEquals(new ArrayList<String>(), armed());
        // cancelCall also deletes the call from the repository.
        assertNull(CallRepository.getInstance().getCall(app, single.getId()));
    }

    @Test
    public void startUpReArmsFutureCalls() {
        Call call = save(System.currentTimeMillis() + 60000, 0, 0);
        Robolectric.buildActivity(FakeCallActivity.class).setup();
        // Runs the work start-up posted to the main looper within one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, alarms().size());
        // Job ids are the uuid narrowed to int.
        assertEquals(call.getId(), jobs().getPendingJob((int) call.getUuid()).getExtras().getLong("ID"));
    }

    @Test
    public void callAlreadyDueIsLoggedAsMissedInsteadOfArmed() {
        Call call = save(System.currentTimeMillis() - 1000, 0, 0);
        CallAlarmHelper.scheduleCallById(app, call.getId());
        assertEquals(new ArrayList<String>(), armed());
        Cursor c = callLog.rows(CallLog.Calls.CONTENT_URI);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(CallLog.Calls.MISSED_TYPE, c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
        c.close();
    }
}
