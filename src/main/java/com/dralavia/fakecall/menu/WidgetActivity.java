/*
 * Shows no screen of its own: it tells the user a call is coming shortly, sends the call broadcast
 * and closes.
 */
package com.dralavia.fakecall.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.CallAlarmHelper;

public class WidgetActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			String text = getString(R.string.will_call_you) + " 3" + getString(R.string.second)
					+ " " + getString(R.string.later);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// Uses the action from CallAlarmHelper with fixed extras: -1000 for ID and UUID, job
			// false, isWidget true.
			intent.setAction(CallAlarmHelper.getCallAction());
			intent.putExtra("ID", -1000L);
			intent.putExtra("UUID", -1000L);
			intent.putExtra("job", false);
			intent.putExtra("isWidget", true);
			sendBroadcast(intent);
			finish();
		} catch (Exception e) {
			AnalyticsHelper.trackException(this, "WidgetActivity/onCreate", e,
					true);
			e.printStackTrace();
		} finally {
			// Finishing in finally also closes the activity when building or sending fails.
			finish();
		}

	}

}
