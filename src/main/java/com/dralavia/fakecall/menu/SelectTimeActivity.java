/*
 * Lets the user choose when a fake call rings, either through one of seven fixed delays or a
 * custom date and time, then stores the call and sets its alarm. onCreate reads the Call passed as
 * the call extra and wires eight option rows to onClick. onClick writes a delay code into the call
 * and runs scheduleCall; the custom row instead chains a date dialog into a time dialog before
 * doing the same. scheduleCall turns the code into an absolute time, saves the call through
 * CallRepository, schedules it with CallAlarmHelper, opens CallResultActivity and finishes. A
 * full-screen ad and a card ad are loaded here, and the card ad follows the activity lifecycle.
 */
package com.dralavia.fakecall.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.ads.CallPageFullScreenAd;
import com.dralavia.fakecall.ads.CardAdCache;
import com.dralavia.fakecall.ads.FullScreenAdController.AdClosedListener;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.CallAlarmHelper;

import java.util.Calendar;

public class SelectTimeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onClick, both dialogs and scheduleCall change this object in place; it is what gets saved
	 * and handed to CallResultActivity.
	 */
	private Call currentCall;
	private LinearLayout nativeLayout;
	private final int defaultOption = 1;
	private Handler handler = new Handler() {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.make_a_call_after));
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		currentCall = (Call) getIntent().getSerializableExtra("call");
		if (currentCall == null) {
			finish();
		}
		nativeLayout = (LinearLayout) findViewById(R.id.select_time_native_layout);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.second_10_layout);
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.second_30_layout);
		LinearLayout layout3 = (LinearLayout) findViewById(R.id.second_60_layout);
		LinearLayout layout4 = (LinearLayout) findViewById(R.id.second_300_layout);
		LinearLayout layout5 = (LinearLayout) findViewById(R.id.second_900_layout);
		LinearLayout layout6 = (LinearLayout) findViewById(R.id.second_1800_layout);
		LinearLayout layout7 = (LinearLayout) findViewById(R.id.second_now_layout);
		LinearLayout layout8 = (LinearLayout) findViewById(R.id.second_custome_layout);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		// The close listener releases the full-screen ad as soon as it is dismissed.
		CallPageFullScreenAd.getInstance().loadAd(this, null);
		CallPageFullScreenAd.getInstance().setListener(new AdClosedListener() {
			@Override
			public void onAdClosed() {
				CallPageFullScreenAd.getInstance().release();
			}
		});
		// The card ad is drawn into nativeLayout. onDestroy empties that layout before destroying
		// the ad.
		CardAdCache.getInstance().showAd(this, nativeLayout);
		TextView nowTv = (TextView) findViewById(R.id.now);
		// When the label of the immediate option reads one of these two words, its text size drops
		// to 10 or 12; any other text keeps the layout's size.
		if (nowTv.getText().toString().equalsIgnoreCase("Maintenant")) {
			nowTv.setTextSize(10.0f);
		} else if (nowTv.getText().toString().equalsIgnoreCase("Sekarang")) {
			nowTv.setTextSize(12.0f);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.trackScreen(this, "设置时间页面");
	}

	@Override
	public void onResume() {
		CardAdCache.getInstance().resume();
		super.onResume();
		MobVistaAds.preload();
	}

	@Override
	public void onDestroy() {
		nativeLayout.removeAllViews();
		CardAdCache.getInstance().destroy();
		CardAdCache.getInstance().preloadNextAd(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		CardAdCache.getInstance().pause();
		super.onPause();
	}

	@Override
	public String getPageTitle() {
		return "选择时间页面";
	}

	@Override
	public void onClick(View v) {

		// Codes 0 to 6 stand for the rows 10 s, 30 s, 60 s, 300 s, 900 s, 1800 s and now, and
		// scheduleCall turns them into times. The custom row gets code 7 later, from the date
		// dialog.
		switch (v.getId()) {
			case R.id.second_10_layout: {
				currentCall.setDelayType(0);
				scheduleCall();
			}
			break;
			case R.id.second_30_layout: {
				currentCall.setDelayType(1);
				scheduleCall();
			}
			break;
			case R.id.second_60_layout: {
				currentCall.setDelayType(2);
				scheduleCall();
			}
			break;
			case R.id.second_300_layout: {
				currentCall.setDelayType(3);
				scheduleCall();
			}
			break;
			case R.id.second_900_layout: {
				currentCall.setDelayType(4);
				scheduleCall();
			}
			break;
			case R.id.second_1800_layout: {
				currentCall.setDelayType(5);
				scheduleCall();
			}
			break;
			case R.id.second_now_layout: {
				currentCall.setDelayType(6);
				scheduleCall();
			}
			break;
			case R.id.second_custome_layout: {
				showDatePicker();
			}
			break;
		}

	}

	/**
	 * Shows a date dialog seeded with the call's current time. Only its OK button continues, so
	 * dismissing the dialog leaves the call unchanged and the activity open.
	 */
	private void showDatePicker() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = this.getLayoutInflater().inflate(R.layout.date_layout, null);
			builder.setView(view);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentCall.getTime());
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear,
												  int dayOfMonth) {
							// Keeps the calendar in step while the user scrolls. The OK handler
							// reads the picker again anyway, so the result does not depend on this
							// callback.
							calendar.set(year, monthOfYear, dayOfMonth);
						}
					});
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					calendar.set(Calendar.YEAR, datePicker.getYear());
					calendar.set(Calendar.MONTH, datePicker.getMonth());
					calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					// Code 7 makes scheduleCall keep the stored time. Hour and minute still come
					// from the old time until the time dialog changes them.
					currentCall.setDelayType(7);
					currentCall.setTime(calendar.getTimeInMillis());
					showTimePicker();
				}
			});
			builder.setTitle(getString(R.string.set_time));
			builder.show();
		} catch (Exception e) {
			// If building the date dialog fails, the flow goes straight to the time dialog, so a
			// time can still be set on the call's existing date.
			e.printStackTrace();
			showTimePicker();
			AnalyticsHelper.trackException(this, "SelectTimeActivity/updateDate", e, false);
		}
	}

	private void showTimePicker() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = this.getLayoutInflater().inflate(R.layout.time_layout, null);
			builder.setView(view);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			final Calendar calendar = Calendar.getInstance();
			// Seeded from the call's time, which already holds the chosen date after the date
			// dialog, so only hour and minute change here.
			calendar.setTimeInMillis(currentCall.getTime());
			timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					// Seconds are set to zero, so picking 14:05 gives 14:05 with no seconds on the
					// chosen day. The 24-hour view follows the system setting.
					calendar.set(Calendar.SECOND, 0);
					currentCall.setTime(calendar.getTimeInMillis());
					currentCall.setDelayType(7);
					scheduleCall();
				}
			});
			builder.setTitle(getString(R.string.set_time));
			builder.show();

		} catch (Exception e) {
			// A failure here is only logged and reported. No call is scheduled and the activity
			// stays open.
			e.printStackTrace();
			AnalyticsHelper
					.trackException(this, "SelectTimeActivity/updateTime", e, false);
		}
	}

	/**
	 * Codes 0 to 6 set the time relative to now; code 3 at 12:00:00 gives 12:05:00, which is
	 * 300000 ms later. Code 7 and any other value fall to the default branch and keep the time the
	 * dialogs set.
	 */
	private void scheduleCall() {
		switch (currentCall.getDelayType()) {
			case 0: {
				currentCall.setTime(System.currentTimeMillis() + 10000L);
			}
			break;
			case 1: {
				currentCall.setTime(System.currentTimeMillis() + 30000L);
			}
			break;
			case 2: {
				currentCall.setTime(System.currentTimeMillis() + 60000L);
			}
			break;
			case 3: {
				currentCall.setTime(System.currentTimeMillis() + 300000L);
			}
			break;
			case 4: {
				currentCall.setTime(System.currentTimeMillis() + 900000L);
			}
			break;
			case 5: {
				currentCall.setTime(System.currentTimeMillis() + 1800000L);
			}
			break;
			case 6: {
				currentCall.setTime(System.currentTimeMillis() + 3000L);
			}
			break;
			default:

		}
		// A creation time of 0 marks a call that has not been saved yet
		if (currentCall.getCreateTime() == 0) {
			currentCall.setCreateTime(System.currentTimeMillis() / 1000);
			if (CallRepository.getInstance().save(this, currentCall)) {
				CallAlarmHelper.scheduleCallById(SelectTimeActivity.this, currentCall.getId());
				Intent intent = new Intent(this, CallResultActivity.class);
				intent.putExtra("call", currentCall);
				startActivity(intent);
			} else {
				Toast.makeText(SelectTimeActivity.this, getString(R.string.fail_please_retry),
						Toast.LENGTH_LONG).show();
			}
			// A new call returns RESULT_CANCELED whether or not the save succeeded.
			setResult(RESULT_CANCELED);
		} else {
			// The old alarm of an existing call is cancelled before saving, so it cannot fire at
			// the previous time. A new alarm is set only if the save succeeds.
			CallAlarmHelper.cancelCall(SelectTimeActivity.this, currentCall.getId());
			if (CallRepository.getInstance().save(this, currentCall)) {
				CallAlarmHelper.scheduleCallById(SelectTimeActivity.this, currentCall.getId());
				Intent intent = new Intent(this, CallResultActivity.class);
				intent.putExtra("call", currentCall);
				startActivity(intent);
			} else {
				Toast.makeText(SelectTimeActivity.this, getString(R.string.fail_please_retry),
						Toast.LENGTH_LONG).show();
			}
			// Editing returns RESULT_OK to the caller even when the save failed and only the toast
			// was shown.
			setResult(RESULT_OK);
		}
		// The screen name depends on two things: whether the saved time lies in the future, which
		// a custom time need not, and whether the call type is 1, 2 or 3. Any other type logs
		// nothing.
		if (currentCall.getTime() > System.currentTimeMillis()) {
			switch (currentCall.getType()) {
				case 1:
					AnalyticsHelper.trackScreen(this, "安排来电-呼入");
					break;
				case 2:
					AnalyticsHelper.trackScreen(this, "安排来电-呼出");
					break;
				case 3:
					AnalyticsHelper.trackScreen(this, "安排来电-错过");
					break;
				default:
			}
		} else {
			switch (currentCall.getType()) {
				case 1:
					AnalyticsHelper.trackScreen(this, "安排来电-过去的_呼入");
					break;
				case 2:
					AnalyticsHelper.trackScreen(this, "安排来电-过去的_呼出");
					break;
				case 3:
					AnalyticsHelper.trackScreen(this, "安排来电-过去的_错过");
					break;
				default:
			}
		}
		// The activity finishes on every path through this method, a failed save included.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same handling as the call page screen: item 1 opens the MobVistaAds wall, home finishes,
		// and every item is reported as handled.
		switch (item.getItemId()) {
			case 1:
				MobVistaAds.startWall(this);
				AnalyticsHelper.trackEvent(this, "更多设置页面", "点击灯塔", "");
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(0, 1, 0, "");
		menuItem.setIcon(R.drawable.light_house);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		// The icon must be an animation-list drawable for this cast. It loops and starts 500 ms
		// later through the handler.
		final AnimationDrawable drawable = (AnimationDrawable) menuItem.getIcon();
		drawable.setOneShot(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (drawable != null) {
					drawable.start();
				}
			}
		}, 500);
		return super.onCreateOptionsMenu(menu);
	}
}
