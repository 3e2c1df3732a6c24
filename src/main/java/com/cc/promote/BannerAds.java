package com.cc.promote;

import android.app.Activity;
import android.view.ViewGroup;

import com.cc.promote.banner.BannerAdListener;

/**
 * Stand-in for the banner facade over the AdMob, Facebook and MoPub banner networks, none of which
 * is part of this build: every load reports a failure and the container is left as it is.
 */
public class BannerAds {

	public enum BANNER_AD_TYPE {
		UNKNOW, ADMOB, FAN, MOPUB
	}

	public void load(Activity activity, String placement, ViewGroup container, BannerAdListener listener) {
		if (listener != null) {
			listener.onAdFailed(BANNER_AD_TYPE.UNKNOW);
		}
	}

	/**
	 * Nothing was loaded, so there is nothing to release.
	 */
	public void destroy() {
	}
}
