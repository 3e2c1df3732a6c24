/*
 * Base fragment that lets subclasses show one banner ad in a LinearLayout they supply. loadBanner
 * destroys any banner it made earlier and loads a new one into that container, and logs failed
 * loads through AdHelper under the subclass's getTrackName(). onDestroy clears the remembered
 * container and destroys the banner.
 */
package com.dralavia.fakecall.fragment;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.cc.promote.BannerAds;
import com.cc.promote.banner.BannerAdListener;
import com.dralavia.fakecall.util.AdHelper;

public abstract class BaseFragment extends Fragment {

	protected BannerAds bannerAds;
	private LinearLayout adContainer;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Supplied by each subclass; its value labels the ad-failure event logged from loadBanner.
	 */
	public abstract String getTrackName();

	/**
	 * A null container is ignored and any current banner is kept; otherwise the container is
	 * remembered for onDestroy.
	 */
	public void loadBanner(LinearLayout adContainer) {
		if (adContainer != null) {
			this.adContainer = adContainer;
			if (bannerAds != null) {
				bannerAds.destroy();
			}
			bannerAds = new BannerAds();
			bannerAds.load(getActivity(), AdHelper.bannerPlacement, adContainer,
					new BannerAdListener() {
						@Override
						public void onAdShown(BannerAds.BANNER_AD_TYPE bannerType) {

						}

						@Override
						public void onAdFailed(BannerAds.BANNER_AD_TYPE bannerType) {
							AdHelper.logAdEvent(getActivity(), bannerType.toString(), "Banner", "click", getTrackName());
						}
					}
			);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup runs only after loadBanner has created a banner. Views are removed from the
		// container before bannerAds.destroy() is called.
		if (bannerAds != null) {
			if (adContainer != null) {
				adContainer.removeAllViews();
			}
			bannerAds.destroy();
		}
	}
}
