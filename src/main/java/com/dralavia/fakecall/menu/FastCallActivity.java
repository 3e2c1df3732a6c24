/*
 * Shows a screen holding a single FastCallFragment, added into R.id.fast_call_layout on first
 * creation, and restores hideText through AppUtils when the activity is destroyed.
 */
package com.dralavia.fakecall.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AppUtils;

public class FastCallActivity extends BaseActivity {
	private TextView hideText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_call);
		hideText = (TextView) findViewById(R.id.hide_text);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fast_call_layout, FastCallFragment.newInstance(0));
		fragmentTransaction.commit();
	}

	@Override
	public String getPageTitle() {
		return "";
	}

	@Override
	public void onDestroy() {
		// restoreText runs before super.onDestroy() on every destroy, including recreation after a
		// configuration change.
		AppUtils.restoreText(this, hideText);
		super.onDestroy();
	}
}
