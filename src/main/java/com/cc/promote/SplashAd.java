/*
 * Launch screen that waits for a splash ad and then opens the screen from getNextIntent().
 * onCreate() either launches at once or posts message 0: after one second if an ad is ready,
 * otherwise after the configured timeout. The launched flag makes the handler act only once.
 * Subclasses supply the layout, placement id, next intent, ad switch and a callback told whether
 * an ad was found.
 */
package com.cc.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.cc.promote.splash.AdConfig;
import com.cc.promote.utils.StatLogger;

public abstract class SplashAd extends AppCompatActivity {
	/**
	 * Set before launching, so a second message 0 does nothing.
	 */
	private boolean launched = false;
	/**
	 * AdConfig is checked again when the message fires, because a load started in onCreate() may
	 * have finished during the wait. When an ad is ready, the next activity is started and this
	 * one finished before showAd() runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!launched) {
					launched = true;
					if (isAdEnabled() && AdConfig.getInstance().canShowAd(SplashAd.this)) {
						if (AdConfig.getInstance().hasAd(SplashAd.this)) {
							Log.e("splash ads", "check has ad - show");
							StatLogger.getInstance().log(SplashAd.this, "check has ad - show");
							onAdChecked(true);
							launchNextActivity();
							AdConfig.getInstance().showAd(SplashAd.this);
						} else {
							onAdChecked(false);
							launchNextActivity();
						}
					} else {
						onAdChecked(false);
						launchNextActivity();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AdConfig.getInstance().shouldShowSplash(this)) {
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			setContentView(getLayoutId());
			// 进行广告检测
			if (isAdEnabled() && AdConfig.getInstance().canShowAd(this)) {
				if (AdConfig.getInstance().hasAd(SplashAd.this)) {
					// 检测到有广告
					Log.e("splash ads", "check has ad");
					StatLogger.getInstance().log(SplashAd.this, "check has ad");
					// An ad that is already available gets only a fixed one-second wait.
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					// 没有广告 -- 尝试装载
					Log.e("splash ads", "check no ad - load");
					StatLogger.getInstance().log(SplashAd.this, "check no ad - load");
					AdConfig.getInstance().loadAd(SplashAd.this, getPlacementId());
					// 逾时处理
					handler.sendEmptyMessageDelayed(0, AdConfig.getInstance().getTimeout(this));
				}
			} else {
				// Even with ads off, the screen stays for the configured timeout before moving on.
				handler.sendEmptyMessageDelayed(0, AdConfig.getInstance().getTimeout(this));
			}
		} else {
			// Skips the layout and all ad checks; no message is posted on this path.
			launched = true;
			launchNextActivity();
		}
	}

	/**
	 * finish() closes the splash after the next activity starts, so Back does not return to it.
	 */
	private synchronized void launchNextActivity() {
		startActivity(getNextIntent());
		finish();
	}

	public abstract int getLayoutId();

	public abstract String getPlacementId();

	public abstract Intent getNextIntent();

	public abstract boolean isAdEnabled();

	public abstract void onAdChecked(boolean hasAd);
}
