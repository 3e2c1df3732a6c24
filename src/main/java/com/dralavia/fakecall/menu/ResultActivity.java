/*
 * Base for the confirmation screens: onCreate inflates R.layout.result, binds the message,
 * countdown and button views into protected fields, and shows a native card from ResultCardCache.
 * Subclasses must call super.onCreate() before touching those fields, which stay null until then.
 * onClick routes the three buttons to the abstract makeAnother, schedule and save hooks. The card
 * follows the activity lifecycle: shown in onCreate, resumed and paused with the screen, then
 * detached in onDestroy.
 */
package com.dralavia.fakecall.menu;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.ads.ResultCardCache;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.util.AnalyticsHelper;

public abstract class ResultActivity extends BaseActivity implements View.OnClickListener {
	protected TextView messageText;
	protected RelativeLayout timeLayout;
	protected CountdownView countdown;
	protected Button saveButton;
	private LinearLayout nativeAdLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		messageText = (TextView) findViewById(R.id.set_message);
		timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		countdown = (CountdownView) findViewById(R.id.set_time);
		Button scheduleButton = (Button) findViewById(R.id.btn_schedule);
		Button makeButton = (Button) findViewById(R.id.btn_make_another);
		saveButton = (Button) findViewById(R.id.btn_save);
		scheduleButton.setOnClickListener(this);
		makeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		nativeAdLayout = (LinearLayout) findViewById(R.id.result_native_card);
		ResultCardCache.getInstance().show(this, nativeAdLayout);
	}

	@Override
	public void onResume() {
		// The shown card is resumed while this screen is visible and paused again in onPause().
		ResultCardCache.getInstance().resume();
		super.onResume();
		MobVistaAds.preload();
	}

	@Override
	public void onPause() {
		ResultCardCache.getInstance().pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (nativeAdLayout != null) {
			nativeAdLayout.removeAllViews();
		}
		// Child views are removed from the container first, then the cache drops its view, and
		// only after that preloadBackup is asked for another card with this activity as context.
		ResultCardCache.getInstance().detachView();
		ResultCardCache.getInstance().preloadBackup(this);
		super.onDestroy();
	}

	@Override
	public String getPageTitle() {
		return "CALL结果页面";
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.trackScreen(this, "call结果页面");
	}

	/**
	 * 灯塔id
	 */
	private final int lighthouseMenuId        = 1;

	/**
	 * lighthouseMenuId is a final field with a constant initializer, so Java accepts it as a case
	 * label; it must match the id passed to menu.add() in onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case lighthouseMenuId: {
				MobVistaAds.startWall(this);
				AnalyticsHelper.trackEvent(this, "结果页面", "点击灯塔", "");
				break;
			}
			case android.R.id.home: {
				finish();
				break;
			}
			default:
				break;
		}
		// Returning true consumes every menu selection, including unknown ids.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_schedule:
			schedule();
			break;
		case R.id.btn_make_another:
			makeAnother();
			break;
		case R.id.btn_save:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuItem menuItem = menu.add(0, lighthouseMenuId, 0, "");
		menuItem.setIcon(R.drawable.light_house);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The cast requires R.drawable.light_house to be an AnimationDrawable; setOneShot(false)
		// makes it loop, and its start is posted 500 ms later through handler.
		final AnimationDrawable animation = (AnimationDrawable) menuItem.getIcon();
		animation.setOneShot(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (animation != null) {
					animation.start();
				}
			}
		}, 500);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted Runnables run on the
	 * main looper.
	 */
	private Handler handler = new Handler() {};

	/**
	 * Each hook is reached from onClick, one per button id.
	 */
	abstract void makeAnother();

	abstract void schedule();

	abstract void save();
}
