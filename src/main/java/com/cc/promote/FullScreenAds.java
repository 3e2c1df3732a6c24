package com.cc.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.interstitial.InterstitialAdListener;

/**
 * Stand-in for the full-screen (interstitial) ad network, which is not part of this build: a load
 * always reports a failure, nothing is ever loaded, and show() returns false.
 */
public class FullScreenAds {

	public enum AD_TYPE {
		UNKNOW
	}

	public boolean isLoaded() {
		return false;
	}

	public void load(Activity activity, String placement, InterstitialAdListener listener) {
		if (listener != null) {
			listener.onAdFailed(AD_TYPE.UNKNOW);
		}
	}

	public boolean show(Context context) {
		return false;
	}

	public void destroy() {
	}
}
