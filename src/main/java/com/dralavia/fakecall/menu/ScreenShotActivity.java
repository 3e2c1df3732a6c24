/*
 * Shows a help screen asking for screenshots: the title names the app and the device, four bundled
 * images load through Glide, and a button opens a prefilled mail. bindViews must run before
 * populateContent, because the latter writes into the views the former finds. Glide's memory cache
 * is cleared when the screen is destroyed.
 */
package com.dralavia.fakecall.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.view.MyImageView;

public class ScreenShotActivity extends BaseActivity {
	private Button feedbackButton;
	private TextView titleText;
	private MyImageView screenshotView1;
	private MyImageView screenshotView2;
	private MyImageView screenshotView3;
	private MyImageView screenshotView4;

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.trackScreen(this, "请用户截图页面");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot);
		// toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.help));
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		bindViews();
		populateContent();
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.screenshot_title);
		feedbackButton = (Button) findViewById(R.id.feedback);
		screenshotView1 = (MyImageView) findViewById(R.id.screenshot_1);
		screenshotView1.setPosition("screenshot 1");
		screenshotView2 = (MyImageView) findViewById(R.id.screenshot_2);
		screenshotView2.setPosition("screenshot 2");
		screenshotView3 = (MyImageView) findViewById(R.id.screenshot_3);
		screenshotView3.setPosition("screenshot 3");
		screenshotView4 = (MyImageView) findViewById(R.id.screenshot_4);
		screenshotView4.setPosition("screenshot 4");
	}

	private void populateContent() {
		// The device label is manufacturer plus model in parentheses, so maker M and model X1 give
		// "M(X1)". It is wrapped in a font color tag, and Html.fromHtml parses the formatted
		// string so the tag renders as color.
		String deviceName = Build.MANUFACTURER + "(" + Build.MODEL + ")";
		titleText.setText(Html.fromHtml(getString(R.string.screenshot_title_1,
				getString(R.string.app_name), "<font color=\""   + "#FF6600"   + "\">" + deviceName + "</font>")));

		Glide.with(this).load(R.drawable.screenshot_1).dontAnimate().into(screenshotView1);
		Glide.with(this).load(R.drawable.screenshot_2).dontAnimate().into(screenshotView2);
		Glide.with(this).load(R.drawable.screenshot_3).dontAnimate().into(screenshotView3);
		Glide.with(this).load(R.drawable.screenshot_4).dontAnimate().into(screenshotView4);

		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFeedbackEmail();
			}
		});
	}

	@Override
	public String getPageTitle() {
		return "请求截图页面";
	}

	/**
	 * Builds an ACTION_SEND plain-text intent whose subject is make and model and whose body lists
	 * app version, OS release, brand, model and screen metrics, one per line, then a blank line
	 * and a tip string.
	 */
	private void sendFeedbackEmail() {
		try {
			String make = Build.MANUFACTURER;
			String model = Build.MODEL;
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, make + " " + model);
			StringBuilder buffer = new StringBuilder();
			// If the package lookup fails, the version label is still appended without a value and
			// the body continues.
			try {
				buffer.append(getString(R.string.app_verison));
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				buffer.append(versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			buffer.append("\n");
			buffer.append(getString(R.string.os_version)).append(android.os.Build.VERSION.RELEASE);
			buffer.append("\n");
			buffer.append(getString(R.string.phone_brand)).append(make);
			buffer.append("\n");
			buffer.append(getString(R.string.phone_model)).append(model);
			buffer.append("\n");
			// Metrics come out as width*height_density, so width 1080, height 1920 and density d
			// yield "1080*1920_d".
			buffer.append(AppUtils.getScreenWidth(this)).append("*")
					.append(AppUtils.getScreenHeight(this)).append("_")
					.append(AppUtils.getDensity(this));
			buffer.append("\n").append("\n");
			buffer.append(getString(R.string.screenshot_email_tip));

			i.putExtra(Intent.EXTRA_TEXT, buffer.toString());

			// When isGmailInstalled reports true, setPackage limits the intent to that one mail
			// app instead of every app that accepts ACTION_SEND.
			if (AppUtils.isGmailInstalled(this)) {
				i.setPackage("com.google.android.gm");
			}
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy(), while this activity is still a usable context for
		// Glide.get().
		Glide.get(ScreenShotActivity.this).clearMemory();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			break;
		}
		return true;
	}
}
