/*
 * Robolectric tests of the schedule tab. Two calls are stored and armed before FakeCallActivity
 * starts, the pager is moved to its third page, and the tab's ListView is taken from the
 * ScheduleFragment among the attached fragments. The tests then drive the list, its dialogs and
 * the options menu, and check that the repository, the shadow AlarmManager and the JobScheduler
 * agree with what the list shows. The edit test walks on to EditActivity and SelectTimeActivity by
 * passing each started intent to the next activity.
 */
package com.dralavia.fakecall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.fakecall.FakeCallActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.menu.EditActivity;
import com.dralavia.fakecall.menu.SelectTimeActivity;
import com.dralavia.fakecall.obj.Call;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The schedule tab: the stored calls, deleting them, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final CallRepository store = CallRepository.getInstance();
    private ShadowAlarmManager alarms;
    private JobScheduler jobs;
    private FakeCallActivity main;
    private ListView list;
    private Call ann;
    private Call ben;

    /**
     * Offsets are in milliseconds. Ben is both saved second and due later than Ann, and the order
     * check expects him in row 0.
     */
    private Call arm(String name, String number, long in) {
        Call call = new Call();
        call.setName(name);
        call.setNumber(number);
        call.setTime(System.currentTimeMillis() + in);
        call.setCreateTime(System.currentTimeMillis() / 1000);
        store.save(ctx, call);
        CallAlarmHelper.scheduleCallById(ctx, call.getId());
        return call;
    }

    @Before
    public void openScheduleTab() {
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        jobs = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ann = arm("Ann", "111", 60000);
        ben = arm("Ben", "222", 120000);
        // The activity is started only after both calls exist, so the tab loads both of them.
        main = Robolectric.setupActivity(FakeCallActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Draining the main looper lets the pager attach the fragment for page 2 before its view
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // list stays null if no ScheduleFragment is attached, and each test then fails on its
        // first use of it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleFragment) {
                list = f.getView().findViewById(R.id.scheduleListList);
            }
        }
    }

    /**
     * Builds the row afresh from the adapter with no view to reuse, so it reflects the adapter's
     * current data.
     */
    private String row(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, then runs whatever that press posted
     * to the main thread.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsAreListedNewestFirstAndDeletedWithTheirAlarms() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ben", row(0, R.id.schedule_name));
        assertEquals("222", row(0, R.id.schedule_number));
        assertEquals("Ann", row(1, R.id.schedule_name));
        assertFalse(row(0, R.id.schedule_time).isEmpty());

        // Long-presses row 0 (Ben) with a null view and id 0; the confirmation that follows
        // deletes him.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertNull(store.getCall(ctx, ben.getId()));
        // Ann's alarm is left. Ben's job is looked up by his uuid cast to int, which keeps its low
        // 32 bits; that is the job id the app uses.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNull(jobs.getPendingJob((int) ben.getUuid()));

        // Menu item 1 with its confirmation clears every call: the list rows, the stored rows, all
        // alarms and all jobs.
        shadowOf(main).clickMenuItem(1);
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, store.getCalls(ctx).size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, jobs.getAllPendingJobs().size());
    }

    @Test
    public void editingShowsTheStoredCallAndReArmsItUnderItsId() {
        // A draft is stored through AppUtils. The final check shows that editing a stored call
        // leaves this draft exactly as it was.
        Call draft = new Call();
        draft.setName("Draft");
        AppUtils.saveCall(ctx, draft.serialize());
        String kept = AppUtils.getSavedCall(ctx);

        // Position 1 is Ann, since the list shows Ben first.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        // recreate() destroys and rebuilds the edit screen. The child count of 1 checks that the
        // rebuilt screen did not add a second form.
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, open).setup().recreate();
        assertEquals(1, ((ViewGroup) edit.get().findViewById(R.id.edit_layout)).getChildCount());
        TextView name = edit.get().findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Anna");
        edit.get().findViewById(R.id.save).performClick();
        Intent save = shadowOf(edit.get()).getNextStartedActivity();
        SelectTimeActivity time = Robolectric.buildActivity(SelectTimeActivity.class, save).setup().get();
        // Choosing the 30-second option is what saves the edited call and arms it again.
        time.findViewById(R.id.second_30_layout).performClick();
        edit.pause().stop().destroy();

        // Still two rows: Ann was saved again under her id instead of being added as a new call.
        assertEquals(2, store.getCalls(ctx).size());
        Call edited = store.getCall(ctx, ann.getId());
        assertEquals("Anna", edited.getName());
        assertEquals(ann.getUuid(), edited.getUuid());
        ArrayList<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // An alarm exists at the edited time and none remains at Ann's original time, so the old
        // alarm was cancelled.
        assertTrue(times.contains(edited.getTime()));
        assertFalse(times.contains(ann.getTime()));
        assertEquals(kept, AppUtils.getSavedCall(ctx));
    }
}
