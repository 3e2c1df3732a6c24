/*
 * Singleton that decides whether an interstitial may show now, using the daily cap and minimum gap
 * from InterstitialAdConfig, and stores the last chosen ad type.
 */
package com.cc.promote.interstitial;

import android.content.Context;

import com.cc.promote.FullScreenAds;

public class InterstitialAdController {
	private static InterstitialAdController instance = null;
	
	private FullScreenAds.AD_TYPE adType = FullScreenAds.AD_TYPE.UNKNOW;
	
	private InterstitialAdController() {
		
	}
	
	public synchronized static InterstitialAdController getInstance() {
		if (instance == null) {
			instance = new InterstitialAdController();
		}
		return instance;
	}
	
	public boolean canShowInterstitial(Context ctx) {
		// The interval is configured in minutes, e.g. 30 becomes 30*60*1000 = 1,800,000 ms.
		long updateInterval = InterstitialAdConfig.getInstance().getUpdateInterval(ctx)*60*1000;
		int maxCount = InterstitialAdConfig.getInstance().getMaxCount(ctx);

		// Both today's count and the time since the last show must pass; with no config, a cap of
		// Integer.MAX_VALUE and a gap of 0 let it show.
		if (InterstitialAdConfig.getInstance().getShowCount(ctx) < maxCount
				&& (System.currentTimeMillis() - InterstitialAdConfig.getInstance().getLastShowTime(ctx) >= updateInterval)) {
			return true;
		}
		
		return false;
	}
	
	public FullScreenAds.AD_TYPE getAdType() {
		return adType;
	}
	
	public void setAdType(FullScreenAds.AD_TYPE type) {
		adType = type;
	}
}
