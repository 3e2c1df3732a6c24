/*
 * Hosts the editor screen with a toolbar and places either a new-call editor or a message editor
 * in R.id.edit_layout, chosen by the int extra "model" (default 0). The mode is read before the
 * saved-state check so getPageTitle still answers after recreation. The toolbar home button
 * restores hideText through AppUtils before finishing.
 */
package com.dralavia.fakecall.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AppUtils;

public class EditActivity extends BaseActivity {
	private TextView hideText;
	private int mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// toolbar
		setContentView(R.layout.edit);
		// 0 selects the call editor; any other value selects the message editor.
		mode = getIntent().getIntExtra("model", 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.edit));
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		hideText = (TextView) findViewById(R.id.hide_text);

		// A recreated activity gets its editor back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mode == 0) {
			fragmentTransaction.add(R.id.edit_layout, NewCallFragment.newInstance(mode));
		} else {
			// MessageFragment gets 1 here whatever nonzero mode arrived.
			fragmentTransaction.add(R.id.edit_layout, MessageFragment.newInstance(1));
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getPageTitle() {
		return mode == 0 ? "FakeCall编辑页面" : "FakeMsg编辑页面";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			AppUtils.restoreText(EditActivity.this, hideText);
			finish();
			break;
		}
		default:
			break;
		}
		// Returning true marks every item as handled, including ids the switch ignores.
		return true;
	}
}
