/*
 * Callbacks for an interstitial's lifecycle, each passed the AD_TYPE the event concerns.
 */
package com.cc.promote.interstitial;

import com.cc.promote.FullScreenAds;

public interface InterstitialAdListener {
	public void onAdLoaded(FullScreenAds.AD_TYPE type);
	public void onAdFailed(FullScreenAds.AD_TYPE type);
	public void onAdClosed(FullScreenAds.AD_TYPE type);
	public void onAdShown(FullScreenAds.AD_TYPE type);
	public void onAdClicked(FullScreenAds.AD_TYPE type);
}
