// Stand-in for the rate-us dialog library: asks the user to rate the app, with rate / later /
// feedback choices, opens the store page or a feedback mail, and tells the listener the choice.
package com.rateus.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rateus.lib.listener.RateUsListener;

public class RateUsDialog {

    /**
     * The library's analytics id. Its hits are dropped here, as the analytics stand-in does.
     */
    public RateUsDialog(String trackingId) {
    }

    public void show(final Context context, final RateUsListener listener) {
        final String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        openStorePage(context);
                        listener.onRated();
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        mail.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
                        start(context, mail);
                        listener.onFeedback();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onLater();
                    }
                })
                .create();
        dialog.show();
        listener.onShown();
    }

    /** The store app's page first, the store web page when no store app is installed. */
    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
