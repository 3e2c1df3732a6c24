// Stand-in for Facebook Audience Network's banner AdView: an empty frame whose every load
// answers "no fill". A view built without a context (as NonLeakFacebookAdView builds it) runs in
// the application's context.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final NoFill noFill = new NoFill(this);
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context != null ? context : currentApplication());
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to build the banner in", e);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        noFill.post(adListener);
    }

    public void destroy() {
        noFill.cancel();
        adListener = null;
    }
}
