package com.cc.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.interstitial.InterstitialAdConfig;
import com.cc.promote.interstitial.InterstitialAdController;
import com.cc.promote.interstitial.InterstitialAdListener;

/**
 * Full-screen (interstitial) ad facade. No interstitial network is part of this build, so a load
 * always reports a failure and show() returns false. A loaded ad would be shown only within the
 * daily cap and minimum gap that InterstitialAdController checks.
 */
public class FullScreenAds {

	public enum AD_TYPE {
		UNKNOW, ADMOB, FAN, MOPUB
	}

	private boolean loaded = false;
	private AD_TYPE adType = AD_TYPE.UNKNOW;
	private InterstitialAdListener listener;

	public boolean isLoaded() {
		return loaded;
	}

	public void load(Activity activity, String placement, InterstitialAdListener listener) {
		this.listener = listener;
		loaded = false;
		if (listener != null) {
			listener.onAdFailed(adType);
		}
	}

	public boolean show(Context context) {
		if (!loaded || !InterstitialAdController.getInstance().canShowInterstitial(context)) {
			return false;
		}
		loaded = false;
		InterstitialAdController.getInstance().setAdType(adType);
		InterstitialAdConfig.getInstance().saveLastShowTime(context);
		InterstitialAdConfig.getInstance().incrementShowCount(context);
		if (listener != null) {
			listener.onAdShown(adType);
		}
		return true;
	}

	public void destroy() {
		loaded = false;
		listener = null;
	}
}
