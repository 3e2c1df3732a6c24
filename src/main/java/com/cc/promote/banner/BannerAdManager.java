/*
 * Process-wide singleton that holds one MoPubView banner and its network type, so the same view
 * can be moved between containers. Callers store the view with setAdView and the type with
 * setAdType. showInto then detaches the view from its old parent, sizes the new container for that
 * type, attaches the view, turns on autorefresh and tells the listener. With no view, showInto
 * does nothing.
 */
package com.cc.promote.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.cc.promote.BannerAds;
import com.cc.promote.utils.BitmapScaler;
import com.google.android.gms.ads.AdSize;
import com.mopub.mobileads.MoPubView;

public class BannerAdManager {
	
	private MoPubView adView;
	private ViewGroup container;
	private BannerAds.BANNER_AD_TYPE adType;

	private static BannerAdManager instance;

	private BannerAdManager() {
		// Until setAdType is called, showInto's switch matches no case and leaves the container's
		// size unchanged.
		adType = BannerAds.BANNER_AD_TYPE.UNKNOW;
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public synchronized static BannerAdManager getInstance() {
		if (instance == null) {
			instance = new BannerAdManager();
		}
		return instance;
	}
	
	public ViewGroup getContainer() {
		return container;
	}
	
	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public boolean hasAdView() {
		return adView != null;
	}

	public MoPubView getAdView() {
		return adView;
	}
	
	public BannerAds.BANNER_AD_TYPE getAdType() {
		return adType;
	}
	
	public void setAdType(BannerAds.BANNER_AD_TYPE adType) {
		this.adType = adType;
	}

	public void setAdView(MoPubView adView) {
		this.adView = adView;
	}

	public void showInto(Context ctx, ViewGroup viewContainer,BannerAdListener bannerListener){
		if(adView!=null && viewContainer!=null){
            ViewGroup parentView = (ViewGroup) adView.getParent();
            if (parentView != null) {
                // A view can have only one parent, so it must be detached before addView. This
                // also removes any other children of the old parent.
                parentView.removeAllViews();
            }
            viewContainer.removeAllViews();
            
            final ViewGroup.LayoutParams containerParams = viewContainer.getLayoutParams();
            
            switch (getAdType()) {
			case ADMOB:
				
				// AdMob's smart banner size in pixels for this device.
				containerParams.width = AdSize.SMART_BANNER.getWidthInPixels(ctx);
				containerParams.height = AdSize.SMART_BANNER.getHeightInPixels(ctx);
				
				break;
			case FAN:

				containerParams.width = ctx.getResources().getDisplayMetrics().widthPixels;
				// The banner height is taken as dp and rounded to pixels. Example: 50 at density
				// 2.625 gives 131.25 + 0.5, truncated to 131.
				int pixel = (int) (BitmapScaler.getBannerSize(ctx.getApplicationContext()).getHeight() * ctx.getResources().getDisplayMetrics().density + 0.5f);
				containerParams.height = pixel;
				
				break;
				

			case MOPUB:
				
				containerParams.width = ctx.getResources().getDisplayMetrics().widthPixels;
				// A fixed 50 dp height. Example: density 3.0 gives 150.5, truncated to 150.
				pixel = (int) (50 * ctx.getResources().getDisplayMetrics().density + 0.5f);
				containerParams.height = pixel;

				break;
			}
		
			viewContainer.setLayoutParams(containerParams);

			viewContainer.addView(adView);
            // Autorefresh is switched on again every time the view is shown.
            adView.setAutorefreshEnabled(true);
            if(bannerListener!=null){
				bannerListener.onAdShown(getAdType());
			}
		}
    }
}
