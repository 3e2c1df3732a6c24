// Stand-in for Facebook Audience Network's banner AdView: an empty frame whose every load
// answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final NoFill noFill = new NoFill(this);
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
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
