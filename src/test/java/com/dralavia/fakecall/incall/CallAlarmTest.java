/*
 * Robolectric tests of what happens when an armed call comes due. Each call is saved and armed,
 * which creates both an alarm and a job keyed by the uuid. The alarm is then sent, or the job
 * service is started directly, and the tests check which screen is started, that the other trigger
 * is removed, and what lands in the call log or the notifications. The static helpers fireAlarm,
 * alarms and jobs are package-level so IncallBaseActivityTest can reuse fireAlarm.
 */
package com.dralavia.fakecall.incall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.services.JobSchedulerService;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.CallAlarmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/**
 * Delivery of an armed call: the alarm or the job
 * reaches CallAlarm, which cancels the twin and starts the screen of the saved type, or logs the
 * call without a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAlarmTest {
    private Application app;
    private PhoneProvider callLog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh call-log provider for each test, read back by logRows.
        callLog = PhoneProvider.register(CallLog.AUTHORITY);
        // Static state outlives each test. It is cleared so a screen opened earlier cannot make
        // this test's first call count as arriving during another one.
        CallAlarm.launched = false;
    }

    /** Saves and arms a call 60 s ahead, as SelectTimeActivity does. */
    static Call arm(Context context, int type, String name) {
        // In these tests type 1 starts a screen and type 3 is logged as missed without one.
        // setShowNotification(true) is what produces the notification counted in the missed-call
        // test.
        Call call = new Call();
        call.setName(name);
        call.setNumber("555-0100");
        call.setType(type);
        call.setShowNotification(true);
        call.setTime(System.currentTimeMillis() + 60000);
        CallRepository.getInstance().save(context, call);
        CallAlarmHelper.scheduleCallById(context, call.getId());
        return call;
    }

    /** Sends the alarm armed for the call, as AlarmManager does when it is due. */
    static Intent fireAlarm(Application app, Call call) throws Exception {
        // Finds the alarm whose pending intent has a request code equal to the uuid cast to int,
        // and sends every match. Idling then lets the receiver run. The result is null when no
        // activity was started.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app)) {
            if (shadowOf(alarm.operation).getRequestCode() == (int) call.getUuid()) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static JobScheduler jobs(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Counts the call-log rows and fails if any row's TYPE differs from the one given.
     */
    private int logRows(int type) {
        Cursor c = callLog.rows(CallLog.Calls.CONTENT_URI);
        int n = 0;
        while (c.moveToNext()) {
            assertEquals(type, c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
            n++;
        }
        c.close();
        return n;
    }

    @Test
    public void alarmStartsTheScreenOfTheSavedTypeAndCancelsTheJob() throws Exception {
        // Pairs of device type and the screen class expected for it; the types are listed out of
        // numeric order.
        Object[][] cases = {
                {0, InCallActivity.class}, {1, InCallActivity15.class}, {3, InCallActivity40.class},
                {5, InCallActivitySamsung.class}, {8, InCallActivitySamsungNote2.class},
                {4, InCallActivityHTC.class}, {7, InCallActivitySamsungGS3.class}};
        for (Object[] c : cases) {
            // The device type is an app-wide setting, so it is set before each call is armed and
            // fired.
            AppUtils.setDeviceType(app, (Integer) c[0]);
            Call call = arm(app, 1, "Caller " + c[0]);
            // Arming creates a job as well as an alarm. Firing the alarm must remove the job for
            // the same uuid.
            assertNotNull(jobs(app).getPendingJob((int) call.getUuid()));

            Intent started = fireAlarm(app, call);
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            assertNull("job of type " + c[0], jobs(app).getPendingJob((int) call.getUuid()));
            // A wake lock is acquired on delivery and is still held when the screen starts.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

            // The screen is built from the started intent to check that the name and number
            // travelled with it.
            ActivityController<?> screen = Robolectric.buildActivity((Class<IncallBaseActivity>) c[1], started).setup();
            IncallBaseActivity activity = (IncallBaseActivity) screen.get();
            assertEquals("Caller " + c[0], activity.nameText.getText().toString());
            assertEquals("555-0100", activity.numberText.getText().toString());
            screen.pause().stop().destroy();
        }
        // None of the seven delivered type-1 calls wrote a log row; a screen that is started logs
        // nothing by itself.
        assertEquals(0, logRows(1));
    }

    @Test
    public void jobStartsTheScreenAndCancelsTheAlarm() throws Exception {
        Call call = arm(app, 1, "Bob");
        JobInfo job = jobs(app).getPendingJob((int) call.getUuid());
        // Only the job id and the extras come from the pending job. The other constructor
        // arguments are left null, 0 or false.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // onStartJob is called directly on a created service instead of waiting for the scheduler
        // to run it.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(params);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(InCallActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The job path must cancel the matching alarm, leaving none scheduled.
        assertTrue(alarms(app).isEmpty());
    }

    @Test
    public void scheduledMissedCallIsLoggedWithoutAScreen() throws Exception {
        Call call = arm(app, 3, "Carol");
        // A type-3 call starts no screen, writes one row of type 3, and posts one notification.
        assertNull(fireAlarm(app, call));
        assertEquals(1, logRows(3));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void callArrivingWhileAScreenIsUpIsLoggedAsMissed() throws Exception {
        Intent first = fireAlarm(app, arm(app, 1, "Dave"));
        // Setting up the first screen is what makes the second alarm below start nothing and log a
        // missed call instead.
        Robolectric.buildActivity(InCallActivity.class, first).setup();

        assertNull(fireAlarm(app, arm(app, 1, "Erin")));
        assertEquals(1, logRows(3));
    }
}
