package com.dralavia.fakecall.incall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.CallAlarmHelper;
import com.dralavia.fakecall.util.JobSchedulerHelper;
import com.dralavia.fakecall.util.WakeLockUtils;

/**
 * Receives the fired alarm, job or widget request and starts a device-specific in-call screen. The
 * static flags below pass layout choices to that screen; InCallActivity reads android23Layout.
 */
public class CallAlarm extends BroadcastReceiver {
    /**
     * Set to true just before an in-call activity is started. While true, later alarms go through
     * AppUtils.showCall instead of starting another activity.
     */
    public static boolean launched = false;
    public static boolean samsungNew = false;
    public static boolean samsung40Layout = false;
    public static boolean android23Layout = false;
    public static boolean motoG = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("ID", 0);
        // The "UUID" extra is read as a long and used only as the key for cancelling the alarm or
        // job.
        long uuid = intent.getLongExtra("UUID", 0);
        boolean isJob = intent.getBooleanExtra("job", false);
        boolean isWidget = intent.getBooleanExtra("isWidget", false);
        Call call;
        if (isWidget) {
            call = new Call();
            call.deserialize(AppSettings.getInstance(context).getDefaultCall());
        } else {
            // 0 is the default when the extra is absent, so there is no call to look up.
            if (id == 0) {
                return;
            }

            // The other scheduling path is cancelled, keyed by uuid, so the same call is not
            // delivered again through it.
            if (isJob) {
                CallAlarmHelper.cancelAlarm(context, id, uuid);
            } else {
                JobSchedulerHelper.cancelJob(context, uuid);
            }

            call = CallRepository.getInstance().getCall(context, id);

            // The call no longer exists in the repository, so nothing is shown.
            if (call == null) {
                return;
            }
            // A call of type 2 or 3 is shown at the current time through showCall. It skips
            // the launched check and the device-specific activity.
            if (call.getType() == 2 || call.getType() == 3) {
                call.setTime(System.currentTimeMillis());
                AppUtils.showCall(context, call);
                return;
            }
        }

        // Once an activity has launched, the call is shown again through showCall as status 3,
        // mode 0, with ringing on and the time set to now.
        if (launched) {
            call.setTime(System.currentTimeMillis());
            call.setStatus(3);
            call.setMode(0);
            call.setRingEnabled(true);
            AppUtils.showCall(context, call);
        } else if (isWidget && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CallAlarm.launched) {
                        startInCallActivity(context, id, true);
                    }
                }
            }, 2000);
        } else {
            startInCallActivity(context, id, false);
        }
    }

    /**
     * Picks the in-call activity class from AppUtils.getDeviceType. All flags are cleared first,
     * so a value from an earlier launch cannot carry over; only the matching case sets one. A type
     * not listed keeps InCallActivity with every flag false.
     */
    private void startInCallActivity(Context context, long id, boolean isWidget) {
        launched = true;

        samsungNew = false;
        samsung40Layout = false;
        android23Layout = false;
        motoG = false;

        Intent intent = new Intent(context, InCallActivity.class);
        switch (AppUtils.getDeviceType(context)) {
            case 1:
                intent = new Intent(context, InCallActivity15.class);
                break;
            case 0:
                android23Layout = true;
                intent = new Intent(context, InCallActivity.class);
                break;
            case 3:
                intent = new Intent(context, InCallActivity40.class);
                break;
            case 2:
                android23Layout = false;
                intent = new Intent(context, InCallActivity.class);
                break;
            case 7:
                intent = new Intent(context, InCallActivitySamsungGS3.class);
                break;
            case 21:
                intent = new Intent(context, InCallActivitySamsungGS5.class);
                break;
            case 24:
                intent = new Intent(context, InCallActivitySamsungS6.class);
                break;
            case 32:
                intent = new Intent(context, InCallActivitySamsungGS7.class);
                break;
            case 12:
                intent = new Intent(context, InCallActivitySamsungGS4.class);
                break;
            case 8:
                intent = new Intent(context, InCallActivitySamsungNote2.class);
                break;
            case 14:
                intent = new Intent(context, InCallActivitySamsungNote3.class);
                break;
            case 23:
                intent = new Intent(context, InCallActivitySamsungNote4.class);
                break;
            case 28:
                intent = new Intent(context, InCallActivitySamsungNote5.class);
                break;
            case 9:
                android23Layout = true;
                intent = new Intent(context, InCallActivity.class);
                break;
            case 5:
                samsungNew = false;
                intent = new Intent(context, InCallActivitySamsung.class);
                break;
            case 6:
                samsungNew = true;
                intent = new Intent(context, InCallActivitySamsung.class);
                break;
            case 18:
                samsung40Layout = true;
                intent = new Intent(context, InCallActivitySamsung.class);
                break;
            case 19:
                intent = new Intent(context, InCallActivitySamsungFor5360.class);
                break;
            case 4:
                intent = new Intent(context, InCallActivityHTC.class);
                break;
            case 15:
                intent = new Intent(context, InCallActivityHTCOneX.class);
                break;
            case 11:
                intent = new Intent(context, InCallActivity41.class);
                break;
            case 17:
                intent = new Intent(context, InCallActivityLG_G2.class);
                break;
            case 13:
                intent = new Intent(context, InCallActivityHTCOne.class);
                break;
            case 20:
                intent = new Intent(context, InCallActivitySonyL36H.class);
                break;
            case 10:
                intent = new Intent(context, InCallActivitySony.class);
                break;
            case 16:
                intent = new Intent(context, InCallActivity44.class);
                break;
            case 22:
                motoG = true;
                intent = new Intent(context, InCallActivity44.class);
                break;
            case 26:
                intent = new Intent(context, InCallActivity60.class);
                break;
            case 27:
                intent = new Intent(context, InCallActivity70_1.class);
                break;
            case 29:
                intent = new Intent(context, InCallActivityHuaWei.class);
                break;
            case 30:
                intent = new Intent(context, InCallActivityAsus.class);
                break;
            case 25:
                intent = new Intent(context, InCallActivityXiaoMi.class);
                break;
            case 31:
                intent = new Intent(context, InCallActivityXiaoMi60.class);
                break;
        }

        WakeLockUtils.getInstance().startDevice(context);
        // NEW_TASK is needed because the activity is started from a receiver context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On the widget path id may still be 0, since no call was looked up.
        intent.putExtra("ID", id);
        intent.putExtra("isWidget", isWidget);
        context.startActivity(intent);
    }
}
