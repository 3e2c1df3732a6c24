/*
 * Base for singleton full-screen ad controllers: loadAd creates and loads a FullScreenAds object
 * for the subclass placement, showAd displays it, and release destroys it and lets the subclass
 * drop its singleton. Ad clicks are logged under the subclass ad key. A close is forwarded to
 * whichever AdClosedListener is stored at that moment.
 */
package com.dralavia.fakecall.ads;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.FullScreenAds;
import com.cc.promote.interstitial.InterstitialAdListener;
import com.dralavia.fakecall.util.AdHelper;

public abstract class FullScreenAdController {

    private AdClosedListener listener;
    private FullScreenAds fullScreenAds;

    public void loadAd(final Activity activity, AdClosedListener adListener) {
        // A load starts only when there is no ad object or it is not loaded yet; with an ad
        // already loaded the call does nothing and adListener is ignored, so setListener is the
        // way to change it.
        if (fullScreenAds == null || !fullScreenAds.isLoaded()) {
            listener = adListener;
            final String adKey = getAdKey();
            fullScreenAds = new FullScreenAds();

            fullScreenAds.load(activity, getPlacement(), new InterstitialAdListener() {
                @Override
                public void onAdLoaded(FullScreenAds.AD_TYPE type) {
                }

                @Override
                public void onAdShown(FullScreenAds.AD_TYPE type) {
                }

                @Override
                public void onAdClicked(FullScreenAds.AD_TYPE type) {
                    AdHelper.logAdEvent(activity, type.toString(), "Full Screen", "click", adKey);
                }

                @Override
                public void onAdClosed(FullScreenAds.AD_TYPE type) {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailed(FullScreenAds.AD_TYPE type) {
                }
            });
        }
    }

    public void setListener(AdClosedListener listener) {
        this.listener = listener;
    }

    public boolean showAd(Context context) {
        // False when nothing was loaded or the library reports that showing failed.
        return fullScreenAds != null && fullScreenAds.show(context);
    }

    public void release() {
        if (fullScreenAds != null) {
            fullScreenAds.destroy();
            fullScreenAds = null;
        }
        // Afterwards the subclass getInstance returns a new controller, so a later loadAd starts
        // from scratch.
        resetInstance();
    }

    public abstract String getAdKey();

    public abstract String getPlacement();

    public abstract void resetInstance();

    public interface AdClosedListener {
        void onAdClosed();
    }
}
