package com.cc.promote.fanads;

import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * AdView that reports NETWORK_ERROR to its listener 6 seconds after loadAd, unless the network
 * has answered by then.
 */
public class FanAdView extends NonLeakFacebookAdView {
	
	private AdListener adListener = null;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutRunnable = null;

	@Override
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
		
		// Reports a network error to the listener when the timeout elapses
		timeoutRunnable  = new Runnable(){
			@Override
			public void run() {
				if (FanAdView.this.adListener != null) {
					FanAdView.this.adListener.onError(FanAdView.this, AdError.NETWORK_ERROR);
				}
			}
		};
		super.setAdListener(adListener == null ? null : new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				handler.removeCallbacks(timeoutRunnable);
				FanAdView.this.adListener.onError(ad, error);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				handler.removeCallbacks(timeoutRunnable);
				FanAdView.this.adListener.onAdLoaded(ad);
			}

			@Override
			public void onAdClicked(Ad ad) {
				FanAdView.this.adListener.onAdClicked(ad);
			}
		});
	}

	
	@Override
	public void loadAd() {
		super.loadAd();
		
		// timeoutRunnable is only created in setAdListener, so set the listener before calling
		// loadAd.
		handler.postDelayed(timeoutRunnable, 6 * 1000);
	}
}
