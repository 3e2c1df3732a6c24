/*
 * Reuses the shared result screen for a saved message: it hides the countdown row and save button,
 * shows the saved-in-history text, and lets the two remaining buttons finish with an AppUtils tab
 * flag set.
 */
package com.dralavia.fakecall.menu;

import android.os.Bundle;
import android.view.View;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AppUtils;

public class MsgResultActivity extends ResultActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeLayout.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		messageText.setText(getString(R.string.saved_in_message_history));
	}

	@Override
	void makeAnother() {
		finish();
		AppUtils.openMessageTab = true;
	}

	@Override
	void schedule() {
		finish();
		AppUtils.openScheduleTab = true;
	}

	@Override
	void save() {
		// do nothing
	}
}
