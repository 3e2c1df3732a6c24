/*
 * Turns stored calls into broadcast alarms with action getCallAction and matching jobs through
 * JobSchedulerHelper. Both use the call's uuid, or uuid plus an offset for repeats, cast to int,
 * as their key. Calls are looked up with the flag true first and then with the flag false. Calls
 * whose time has already passed are saved instead of scheduled. cancelCall must rebuild the same
 * action and request codes that scheduleCall used, because cancelling only hits a PendingIntent
 * that matches on action and request code.
 */
package com.dralavia.fakecall.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CallLog;
import android.util.Log;

import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.Call;

import java.util.ArrayList;

public class CallAlarmHelper {

    /**
     * Scheduling and cancelling both use this action; if the two differed, cancel would no longer
     * find the scheduled PendingIntent.
     */
    public static String getCallAction() {
        return "com.dralavia.fakecall.mycallcall";
    }

    public static void scheduleCallById(Context mContext, long id) {
        // A null result or a call with id 0 counts as not found, which triggers the second lookup
        // with the flag false.
        Call c = CallRepository.getInstance().getCall(mContext, id, true);
        if(c == null || c.getId() == 0 ) {
            c = CallRepository.getInstance().getCall(mContext, id, false);
        }

        if(c != null && c.getId() != 0) {
            scheduleCall(mContext, c);
        }
    }

    /**
     * Schedules all future calls.
     */
    public static void scheduleFutureCalls(Context context) {
        // The second list is used only when the first is empty; the two are never merged.
        ArrayList<Call> calls = CallRepository.getInstance().getCalls(context, true);
        if(calls.size() == 0) {
            calls = CallRepository.getInstance().getCalls(context, false);
        }
        for (int i = 0; i < calls.size(); i++) {
            Call c = calls.get(i);
            if(c != null && c.getId() != 0) {
                scheduleCall(context, c);
                Log.e("future call", c.getId() + ".." + c.getName() + ".." + c.getNumber());
            }
        }
    }

    private static void scheduleCall(Context mContext, Call c) {

        // Only the first occurrence's time is compared. A past-due outgoing call is saved
        // unchanged, while any other type is saved as a missed, enabled call with status 0 and the
        // current time as its last run.
        if(System.currentTimeMillis() >= c.getTime()) {
            // If time is pass to call's time...
            if(c.getType() == CallLog.Calls.OUTGOING_TYPE) {
                AppUtils.saveCall(mContext, c);
            } else {
                // Record this run and save the updated call.
                c.setLastRunTime(System.currentTimeMillis());
                c.setType(CallLog.Calls.MISSED_TYPE);
                c.setStatus(0);
                c.setEnabled(true);
                AppUtils.saveCall(mContext, c);
            }
        } else {
            // else, schedule this call.
            Intent intent = new Intent();
            intent.setAction(getCallAction());
            intent.putExtra("ID", c.getId());
            intent.putExtra("job", false);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            // Repeating calls get getRepeatCount alarms spaced getRepeatInterval minutes apart.
            // For example, time T, interval 5 and count 3 give uuids u, u+1 and u+2 at T, T+300000
            // and T+600000 ms. A count of 0 schedules nothing.
            if(c.getRepeatInterval() != 0) {
                for (int i = 0; i < c.getRepeatCount(); i ++) {

                    long uuid = c.getUuid() + i;
                    // The same Intent is reused, but each getBroadcast call captures the extras
                    // current at that moment under its own request code, so each alarm carries its
                    // own UUID.
                    intent.putExtra("UUID", uuid);
                    long time = c.getTime() + i * c.getRepeatInterval() * 60 * 1000;
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            mContext, (int) uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // On API 23 and above, setExactAndAllowWhileIdle lets the alarm fire during
                    // Doze; older levels use plain set.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                    }
                    //add job
                    JobSchedulerHelper.scheduleJob(mContext, c.getId(), uuid, time);

                }
            } else {
                intent.putExtra("UUID", c.getUuid());
                // Casting the long uuid to int keeps only its low 32 bits, and that value is the
                // request code cancelCall and cancelAlarm must reproduce.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) c.getUuid(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTime(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTime(), pendingIntent);
                }

                //add job
                JobSchedulerHelper.scheduleJob(mContext, c.getId(), c.getUuid(), c.getTime());
            }
        }
    }

    /**
     * Extras do not take part in PendingIntent matching, so only the action and the (int) uuid
     * request code decide which alarm is cancelled. The job with that uuid is not touched here.
     */
    public static void cancelAlarm(Context mContext, long id, long uuid) {
        Intent intent = new Intent();
        intent.setAction(getCallAction());
        intent.putExtra("ID", id);
        intent.putExtra("UUID", uuid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.e("job", "remove alarm id = " + id + "...uuid = " + uuid);
    }

    /**
     * Cancels one call.
     */
    public static void cancelCall(final Context mContext, long id) {

        // The call is read before it is deleted because its repeat fields decide which uuids to
        // cancel; the delete comes first only after the read has succeeded.
        Call c = CallRepository.getInstance().getCall(mContext,id, true);
        if(c == null || c.getId() == 0) {
            c = CallRepository.getInstance().getCall(mContext,id, false);
        }

        if(c != null && c.getId() != 0) {
            CallRepository.getInstance().deleteCall(mContext,id);
            Intent intent = new Intent();
            intent.setAction(getCallAction());
            intent.putExtra("ID", c.getId());
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // This mirrors scheduleCall's branches: one uuid when the interval is 0, otherwise
            // uuid through uuid plus repeatCount minus 1. Each uuid's alarm and job are cancelled
            // together.
            if(c.getRepeatInterval() == 0) {
                intent.putExtra("UUID", c.getUuid());

                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) c.getUuid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                JobSchedulerHelper.cancelJob(mContext, c.getUuid());
            } else {
                for (int i = 0; i < c.getRepeatCount(); i ++) {
                    long uuid = c.getUuid() + i;
                    intent.putExtra("UUID", uuid);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                    JobSchedulerHelper.cancelJob(mContext, uuid);
                }
            }
        }
    }

    public static void reserved(){
    }
}
