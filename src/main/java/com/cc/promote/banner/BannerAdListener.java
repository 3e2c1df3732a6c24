/*
 * Callbacks reporting which banner network type was shown or failed.
 */
package com.cc.promote.banner;

import com.cc.promote.BannerAds;

public interface BannerAdListener {
	
	public void onAdShown(BannerAds.BANNER_AD_TYPE type);
	
	public void onAdFailed(BannerAds.BANNER_AD_TYPE type);

}
