/*
 * Schedules and cancels one-shot, persisted jobs for JobSchedulerService on API 21 and above. The
 * job id is the long uuid cast to int, the same value CallAlarmHelper uses as its alarm request
 * code, so a job and its alarm share a key. Below API 21 both methods do nothing, and any
 * Exception or Error is printed and swallowed.
 */
package com.dralavia.fakecall.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.dralavia.fakecall.services.JobSchedulerService;

public class JobSchedulerHelper {

    public static void scheduleJob(Context context, long id, long uuid, long time) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo.Builder jobBuilder = new JobInfo.Builder(
                        (int) uuid, new ComponentName(context, JobSchedulerService.class));
                // The delay is computed from the target time, so a time 10000 ms away gives a
                // latency of about 10000 and a deadline of about 10500. The job must run within
                // that 500 ms window.
                jobBuilder.setMinimumLatency(time - System.currentTimeMillis());
                jobBuilder.setOverrideDeadline(time - System.currentTimeMillis() + 500);
                // A persisted job survives a reboot; this requires the RECEIVE_BOOT_COMPLETED
                // permission, and without it the build throws, which the catch below absorbs.
                jobBuilder.setPersisted(true);
                PersistableBundle bundle = new PersistableBundle();
                // Only the call id goes into the extras; the uuid is carried as the job id
                // instead.
                bundle.putLong("ID", id);
                jobBuilder.setExtras(bundle);
                JobInfo jobInfo = jobBuilder.build();
                // Scheduling under a job id that already exists replaces the earlier job with that
                // id.
                scheduler.schedule(jobInfo);
                Log.e("job", "job add one id = " + id + "...uuid = " + uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void cancelJob(Context context, long uuid) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Uses the same int cast as scheduleJob; an id with no pending job is simply
                // ignored.
                scheduler.cancel((int) uuid);
                Log.e("job", "job remove..uuid = " + uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
