package com.dralavia.fakecall.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.dralavia.fakecall.incall.CallAlarm;
import com.dralavia.fakecall.util.CallAlarmHelper;

/**
 * Runs the job JobSchedulerHelper armed for a call and hands it to CallAlarm as the call
 * broadcast. The job id is the uuid, sent as "UUID" with "job" true, so CallAlarm cancels the
 * alarm armed for the same occurrence.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(this, CallAlarm.class);
        intent.setAction(CallAlarmHelper.getCallAction());
        intent.putExtra("ID", params.getExtras().getLong("ID"));
        intent.putExtra("UUID", (long) params.getJobId());
        intent.putExtra("job", true);
        sendBroadcast(intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
