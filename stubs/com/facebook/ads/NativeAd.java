// Stand-in for Facebook Audience Network's NativeAd: every load answers "no fill", so no ad
// content ever exists.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    private final NoFill noFill = new NoFill(this);
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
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

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An image of an ad; this stand-in serves none, so no instance is made. */
    public static class Image {

        private Image() {
        }

        public String getUrl() {
            return null;
        }
    }
}
