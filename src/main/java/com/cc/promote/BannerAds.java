package com.cc.promote;

import android.app.Activity;
import android.view.ViewGroup;

import com.cc.promote.banner.BannerAdListener;
import com.cc.promote.banner.BannerAdManager;
import com.cc.promote.fanads.FanAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Banner facade. A banner that BannerAdManager already holds moves into the new container;
 * otherwise a Facebook banner (FanAdView, which takes no placement) is requested and the listener
 * hears once whether it was shown or failed. With the SDK stand-ins every request fails.
 */
public class BannerAds {

	public enum BANNER_AD_TYPE {
		UNKNOW, ADMOB, FAN, MOPUB
	}

	private FanAdView fanAdView;

	public void load(Activity activity, String placement, final ViewGroup container, final BannerAdListener listener) {
		BannerAdManager manager = BannerAdManager.getInstance();
		if (manager.hasAdView()) {
			manager.showInto(activity, container, listener);
			return;
		}
		destroy();
		final FanAdView adView = new FanAdView();
		fanAdView = adView;
		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Only the first answer counts, and none after the banner is shown.
				if (fanAdView == adView && adView.getParent() == null) {
					destroy();
					if (listener != null) {
						listener.onAdFailed(BANNER_AD_TYPE.FAN);
					}
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (fanAdView == adView) {
					container.removeAllViews();
					container.addView(adView);
					if (listener != null) {
						listener.onAdShown(BANNER_AD_TYPE.FAN);
					}
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		adView.loadAd();
	}

	/**
	 * Drops the requested banner; a later answer for it is ignored.
	 */
	public void destroy() {
		if (fanAdView != null) {
			// A null listener also silences FanAdView's pending timeout.
			fanAdView.setAdListener(null);
			fanAdView.destroy();
			fanAdView = null;
		}
	}
}
