/*
 * Decides whether to show the rate-us dialog from counters kept in preferences: the app run count,
 * the number of times shown, and a done flag, plus a flag stored in AppSettings.
 * incrementAppRunNums must be called once per run for the run count to mean anything. The dialog
 * can appear only on run 1 or 2, at most twice in total, and never after a listener choice has
 * marked it done.
 */
package com.dralavia.fakecall.util;

import android.content.Context;

import com.dralavia.fakecall.obj.AppSettings;
import com.rateus.lib.RateUsDialog;
import com.rateus.lib.listener.RateUsListener;

public class RateUsHelper {

    public void showRateUsIfNeeded(final Context mContext) {
        AppLogger.getInstance().log(getAppRunNums(mContext) + "....getAppRunNums");
        try {
            if (shouldShowRateUs(mContext)) {
                RateUsDialog rateUs = new RateUsDialog(AnalyticsHelper.getTrackingId());
                rateUs.show(mContext, new RateUsListener() {
                    // Later, feedback and rated all set the done flag, so any of these choices
                    // ends future prompts; onShown does nothing.
                    @Override
                    public void onLater() {
                        markRateUsDone(mContext);
                    }

                    @Override
                    public void onFeedback() {
                        markRateUsDone(mContext);
                    }

                    @Override
                    public void onRated() {
                        AppLogger.getInstance().logRateUsDone(mContext);
                        markRateUsDone(mContext);
                    }

                    @Override
                    public void onShown() {

                    }
                });
                // The show count and AppSettings flag are updated as soon as show returns, without
                // waiting for a listener callback.
                incrementRateUsShowCount(mContext);
                AppSettings.getInstance(mContext).setRateUsFlag(true);
                AppSettings.getInstance(mContext).save(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean shouldShowRateUs(Context mContext) {
        // For example: run 1 with count 0 and the flag false shows the dialog and sets the flag,
        // so a second check in run 1 returns false. Run 2 with count 1 shows it again unless done.
        // Run 0 or run 3 and later never show it.
        if (!isRateUsDone(mContext) && getRateUsShowCount(mContext) < 2) {
            long num = getAppRunNums(mContext);
            if (num == 1 && AppSettings.getInstance(mContext).isRateUsFlag()) {
                return false;
            }
            if (num == 1 || num == 2) {
                return true;
            }
        }

        return false;
    }

    private boolean isRateUsDone(Context mContext) {
        return AppUtils.getPreferences(mContext).getBoolean("is_rate_us", false);
    }

    private void markRateUsDone(Context mContext) {
        // commit writes synchronously, so the flag is on disk before the callback returns.
        AppUtils.getPreferences(mContext).edit().putBoolean("is_rate_us", true).commit();
    }

    private int getRateUsShowCount(Context mContext) {
        return AppUtils.getPreferences(mContext).getInt("show_rate_us_nums", 0);
    }

    private void incrementRateUsShowCount(Context mContext) {
        AppUtils.getPreferences(mContext)
                .edit()
                .putInt("show_rate_us_nums", getRateUsShowCount(mContext) + 1)
                .commit();
    }

    private static long getAppRunNums(Context mContext) {
        // Returns 0 until incrementAppRunNums has been called, and a count of 0 never shows the
        // dialog.
        return AppUtils.getPreferences(mContext).getLong("app_run_nums", 0L);
    }

    public static void incrementAppRunNums(Context mContext) {
        AppUtils.getPreferences(mContext)
                .edit()
                .putLong("app_run_nums", getAppRunNums(mContext) + 1)
                .commit();
    }
}
