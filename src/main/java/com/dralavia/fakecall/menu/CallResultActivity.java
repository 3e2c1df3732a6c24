/*
 * Shows the result screen for the Call in the "call" intent extra, picking the message text and
 * whether a countdown runs from the call's type and time. Each button hook finishes the screen and
 * sets a static AppUtils flag.
 */
package com.dralavia.fakecall.menu;

import android.os.Bundle;
import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AppUtils;

public class CallResultActivity extends ResultActivity {
	private Call call;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		call = (Call) this.getIntent().getSerializableExtra("call");
		// With no Call there is nothing to show, so the screen closes, and return keeps the switch
		// from dereferencing null.
		if (call == null) {
			finish();
			return;
		}

		switch (call.getType()) {
		case 2:
			timeLayout.setVisibility(View.GONE);
			messageText.setText(getString(R.string.added_to_call_history));
			break;
		case 3:
			timeLayout.setVisibility(View.GONE);
			messageText.setText(getString(R.string.added_to_missed_call_list));
			break;
		case 1:
			// A time already past shows the missed-list text. Otherwise the countdown runs for the
			// remaining milliseconds, so a time 90000 ms ahead counts down 90 s, and onEnd hides
			// the time row and swaps in the history text.
			if (call.getTime() < System.currentTimeMillis()) {
				timeLayout.setVisibility(View.GONE);
				messageText.setText(getString(R.string.added_to_missed_call_list));
			} else {
				countdown.start(call.getTime() - System.currentTimeMillis());
				countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
					@Override
					public void onEnd(CountdownView cv) {
						timeLayout.setVisibility(View.GONE);
						messageText.setText(getString(R.string.added_to_call_history));
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	void makeAnother() {
		finish();
		AppUtils.openNewCallTab = true;
	}

	@Override
	void schedule() {
		finish();
		AppUtils.openScheduleTab = true;
	}

	@Override
	void save() {
		try {
			moveTaskToBack(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		AppUtils.openNewCallTab = true;
	}
}
