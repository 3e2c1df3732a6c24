/*
 * Debug logging, an analytics event for the rating prompt and a feedback mail, reached through one
 * lazily built shared instance that holds no state. log writes a debug line under the tag
 * "FakeCall". logRateUsDone logs and also sends an analytics event. sendFeedback builds a
 * plain-text send intent with device details and starts it.
 */
package com.dralavia.fakecall.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dralavia.fakecall.R;

public class AppLogger {

    private static AppLogger instance;

    /**
     * synchronized so that two threads making the first call at once cannot build two instances.
     */
    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public void log(String message) {
        Log.d("FakeCall", message);
    }

    public void logRateUsDone(Context context) {
        log("rate us done");
        AnalyticsHelper.trackEvent(context, "Rate us", "rated", "");
    }

    /**
     * Opens a feedback e-mail with the app version, the Android release and the handset, in
     * Gmail when it is installed.
     */
    public void sendFeedback(Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " "
                    + context.getString(R.string.fakecall_feedback_text));
            StringBuilder buffer = new StringBuilder();
            try {
                // If the package lookup fails, the version label stays without a number and the
                // rest of the text is still built.
                buffer.append(context.getString(R.string.app_verison));
                buffer.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            buffer.append("\n");
            buffer.append(context.getString(R.string.os_version)).append(Build.VERSION.RELEASE);
            buffer.append("\n");
            buffer.append(context.getString(R.string.phone_brand)).append(Build.MANUFACTURER);
            buffer.append("\n");
            buffer.append(context.getString(R.string.phone_model)).append(Build.MODEL);
            buffer.append("\n").append("\n");
            i.putExtra(Intent.EXTRA_TEXT, buffer.toString());
            // The mail app is pinned only when it is installed; otherwise any app that takes
            // ACTION_SEND text may answer.
            if (AppUtils.isGmailInstalled(context)) {
                i.setPackage("com.google.android.gm");
            }
            // Starting an activity from a context that is not an activity needs a new task, or the
            // platform refuses the start.
            if (!(context instanceof android.app.Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
