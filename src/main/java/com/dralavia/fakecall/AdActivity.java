/*
 * Entry screen with no UI of its own: it clears CallAlarm.launched, then either finishes at once
 * when the starting intent carries a true "restart" extra, or runs AppUtils launch bookkeeping,
 * stores the version name through DeviceFixes, and hands off to FakeCallActivity before finishing
 * itself.
 */
package com.dralavia.fakecall;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dralavia.fakecall.incall.CallAlarm;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.DeviceFixes;

public class AdActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            new AsyncTask<Integer, Integer, String>() {
                @Override
                protected String doInBackground(Integer... params) {
                    return null;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        CallAlarm.launched = false;
        Intent init_intent = getIntent();
        // A missing intent or an absent extra counts as false, so the normal launch path runs.
        if (init_intent != null && init_intent.getBooleanExtra("restart", false)) {
            finish();
        } else {
            AppUtils.prepareLaunch(this);
            if (AppUtils.getLaunchCount(this) == 0) {
                DeviceFixes.saveVersion(AdActivity.this, AppUtils.getVersionName(this));
                // The launch count is read again after saveVersion; only a first launch also
                // records the last version through AppUtils.
                if (AppUtils.getLaunchCount(this) == 0) {
                    AppUtils.setLastVersion(this, AppUtils.getVersionName(this));
                }
            } else {
                DeviceFixes.saveVersion(AdActivity.this, AppUtils.getVersionName(this));
            }
            Intent intent = new Intent(this, FakeCallActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
