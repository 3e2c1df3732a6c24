/*
 * Native ad that, once loadAd runs, reports AdError.NETWORK_ERROR to the current listener unless
 * the 15-second timer is cancelled first. setAdListener must come before loadAd, because it builds
 * the timeout task that loadAd posts on the main looper; cancelTimeout removes that task and drops
 * it.
 */
package com.cc.promote.fanads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FanNativeAd extends NativeAd {
	
	private AdListener adListener = null;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutRunnable = null;

	public FanNativeAd(final Context context, String placementId) {
		super(context, placementId);
	}
	
	@Override
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
		
		// Reports a network error to the current listener when the timeout elapses
		if (null == timeoutRunnable) {
			timeoutRunnable  = new Runnable(){
				@Override
				public void run() {
					if (FanNativeAd.this.adListener != null) {
						FanNativeAd.this.adListener.onError(FanNativeAd.this, AdError.NETWORK_ERROR);
					}
				}
			};
		}
		
		// The listener is passed on unwrapped, so its own callbacks must call cancelTimeout to
		// stop the timer.
		super.setAdListener(adListener);
	}
	
	@Override
	public void loadAd() {
		super.loadAd();
		
		handler.postDelayed(timeoutRunnable, 15 * 1000);
	}
	
	public void cancelTimeout() {
		if (null != timeoutRunnable) {
			handler.removeCallbacks(timeoutRunnable);
			
			timeoutRunnable = null;
		}
	}
}
