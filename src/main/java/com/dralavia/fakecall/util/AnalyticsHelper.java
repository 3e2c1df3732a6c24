/*
 * Sends screen views, events and exception reports through one Google Analytics tracker that is
 * created on first use and kept in a static field for all later calls. Each public method checks
 * isAnalyticsSupported, fetches the tracker through getTracker for every hit, and prints and
 * swallows any Exception or Error, so an analytics failure never reaches the caller. Screen names
 * set on the tracker stay on it, so they also apply to later hits from other methods.
 * trackException sends two hits, the second carrying device details and the stack trace built by
 * getStackTraceText.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsHelper {

    /**
     * Null until getTracker first succeeds; from then on every method sends through this same
     * instance.
     */
    private static Tracker tracker;

    public static String getTrackingId() {
        return "UA-XXXXXXXX-X";
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a tracker. If creation
     * throws, this returns null, and the caller's send then fails with a NullPointerException that
     * the caller's own catch absorbs.
     */
    private static synchronized Tracker getTracker(Context context) {
        try {
            if (tracker == null && isAnalyticsSupported()) {
                // The application context is passed rather than the caller's context, so the
                // static tracker does not depend on the lifetime of an activity or service.
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
                tracker = analytics.newTracker(getTrackingId());
                tracker.enableAdvertisingIdCollection(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return tracker;
    }

    public static void trackScreen(Context context, String screenName) {
        if (isAnalyticsSupported()) {
            try {

                // The screen name is stored on the tracker, so it is also attached to later hits,
                // including those sent by trackEvent.
                getTracker(context).setScreenName(screenName);

                getTracker(context).send(new HitBuilders.AppViewBuilder().build());

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        }
    }

    public static void trackException(Context context, String description, Throwable throwable, boolean fatal) {
        if (isAnalyticsSupported()) {
            try {
                // Two exception hits go out for each call: this one with the bare description, and
                // the next one with the description, an underscore and the device-and-stack text.
                getTracker(context).send(new HitBuilders.ExceptionBuilder()
                        .setDescription(description)
                        .setFatal(fatal)
                        .build());
                getTracker(context).send(new HitBuilders.ExceptionBuilder()
                        .setDescription(description + "_" + getStackTraceText(throwable))
                        .setFatal(fatal)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces text such as "model:<manufacturer>,<model>  OS:<release>", then a blank line, then
     * the stack trace with every "\n" turned into "\r\n". If a step throws, for example on a null
     * throwable, the header built so far is still returned.
     */
    private static String getStackTraceText(Throwable throwable) {
        StringWriter writer = null;
        PrintWriter printWriter = null;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("model:").append(android.os.Build.MANUFACTURER).append(",").append(android.os.Build.MODEL + "");
            sb.append("  ");
            sb.append("OS:").append(android.os.Build.VERSION.RELEASE + "");
            sb.append("\n\n");
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            sb.append(writer.getBuffer().toString().replaceAll("\n", "\r\n"));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (printWriter != null) {
                    printWriter.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static void trackEventWithCategory(Context context, String screen, String category, String action, String label) {
        if (isAnalyticsSupported()) {
            try {
                // The screen is set before the event is sent so that the event is recorded under
                // it, and it stays set for any hits that follow.
                getTracker(context).setScreenName(screen);
                getTracker(context).send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        if (isAnalyticsSupported()) {
            try {
                // No screen is set here, so the event carries whatever screen name was last stored
                // on the tracker.
                getTracker(context).send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ECLAIR is API level 5, so all analytics calls are skipped on older devices.
     */
    private static boolean isAnalyticsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

}
