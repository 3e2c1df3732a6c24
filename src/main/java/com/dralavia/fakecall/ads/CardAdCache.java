/*
 * Keeps one singleton pair of native card ads, one on screen and one preloaded, so a card can be
 * shown at once without waiting for a network load. loadAd fills the shown slot once and
 * preloadNextAd fills the pending slot, each inflating its own container and handing it to a
 * CardAdLoader with a fresh CardAdHolder. showAd promotes the pending ad to the shown slot at most
 * once a minute, then moves the shown container into the caller's parent and slides it up. The
 * context saved by the load calls is shared by the provider and every holder, so a load call must
 * come before anything reads it.
 */
package com.dralavia.fakecall.ads;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.promote.CardAdLoader;
import com.cc.promote.config.AdSettings;
import com.cc.promote.nativead.NativeAdProvider;
import com.cc.promote.nativead.NativeAdViewHolder;
import com.cc.promote.utils.SlideShineButton;
import com.cc.promote.view.AdImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AdHelper;

public class CardAdCache {
    /**
     * The loader whose container showAd attaches, and the preloaded loader that replaces it once
     * its container has content.
     */
    private CardAdLoader shownAd;
    private CardAdLoader pendingAd;
    private ViewGroup shownView;
    private ViewGroup pendingView;
    private boolean shown;
    private static CardAdCache instance;

    private boolean loading;
    private Context context;
    /**
     * Time of the last swap check in milliseconds; starting at 0 makes the first showAd call
     * always take the swap branch.
     */
    private long lastRefreshTime;

    /**
     * Ad settings read by each CardAdLoader; getAdSize and isAutoRefresh read the outer context
     * field, so they fail if no load call has set it.
     */
    private NativeAdProvider adConfig = new NativeAdProvider() {
        @Override
        public String getNetworkName() {
            return AdHelper.cardMainAdUnitId;
        }

        @Override
        public String getAdUnitId() {
            return AdHelper.cardMainFallbackAdUnitId;
        }

        @Override
        public String getPlacementId() {
            return AdHelper.cardOptionalAdUnitId;
        }

        @Override
        public String getPlacementTag() {
            return AdHelper.cardOptionalFallbackAdUnitId;
        }

        @Override
        public AdSize getAdSize() {
            // Width in dp minus 32, with a square height unless that width is under 250: a 1080 px
            // screen at density 3.0 gives 360 - 32 = 328, so 328 x 328; 720 px at density 3.0
            // gives 208, so 208 x 250.
            int width = (int) ((context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density) - 32);
            int height = 250;
            if (width >= 250) {
                height = width;
            }
            return new AdSize(width, height);
        }

        @Override
        public boolean isEnabled() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        @Override
        public boolean isAutoRefresh() {
            // Auto refresh follows the app's ad setting and is off whenever ads are disabled.
            return !AdHelper.isAdDisabled(context);
        }

        @Override
        public boolean isTestMode() {
            return true;
        }

        @Override
        public boolean isFallbackEnabled() {
            return true;
        }

        @Override
        public String getPlacementIdFor(Context context) {
            return AdSettings.getNativeAdConfig(context);
        }

        @Override
        public AdRequest.Builder buildAdRequest(Context context) {
            return new AdRequest.Builder();
        }
    };

    /**
     * Synchronized so concurrent first calls build only one instance; destroy clears it so the
     * next call builds a new one.
     */
    public static synchronized CardAdCache getInstance() {
        if (instance == null) {
            instance = new CardAdCache();
        }
        return instance;
    }


    /**
     * Runs only while the shown slot is empty, so later calls do nothing until destroy; context is
     * stored before the holder is built because its constructor inflates from it.
     */
    public synchronized void loadAd(Activity context) {
        if (shownAd == null) {
            if (context == null) {
                return;
            }
            this.context = context;
            shownAd = new CardAdLoader();
            shownView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.native_card_cache_layout, null);
            // Kept invisible until showAd attaches it and makes it visible.
            shownView.setVisibility(View.INVISIBLE);
            shownAd.show(context, shownView, adConfig, new CardAdHolder());
        }
    }

    /**
     * Starts a second load only when no pending loader exists and the pending container is missing
     * or still empty, so at most one preload runs at a time.
     */
    public synchronized void preloadNextAd(Activity context) {
        if (pendingAd == null) {
            if (context == null) {
                return;
            }
            if (pendingView == null || pendingView.getChildCount() <= 0) {
                this.context = null;
                this.context = context;
                loading = true;
                pendingView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.native_card_cache_layout, null);
                // GONE so the preloaded card takes no space before it is promoted.
                pendingView.setVisibility(View.GONE);
                pendingAd = new CardAdLoader();
                pendingAd.show(context, pendingView, adConfig, new CardAdHolder());
            }
        }
    }

    /**
     * Returns true only when the shown container has content to attach; on false adParent is left
     * untouched.
     */
    public boolean showAd(Context context, ViewGroup adParent) {
        // Swap in the preloaded ad at most once a minute
        if (System.currentTimeMillis() - lastRefreshTime > 60 * 1000) {
            // A pending ad is promoted only once its container has a child, that is once the
            // loader has filled it; the old shown loader is destroyed first, and clearing
            // pendingAd lets preloadNextAd start the next one.
            if (pendingView != null && pendingView.getChildCount() > 0) {
                if (shownAd != null) {
                    shownAd.destroyAdViews();
                    shownAd = null;
                }
                shownAd = pendingAd;
                pendingAd = null;
                shownView = pendingView;
                pendingView = null;
            }
            // Updated even when nothing was promoted, so a preload that completes just after this
            // check waits up to another minute.
            lastRefreshTime = System.currentTimeMillis();
        }

        if (shownView != null && shownView.getChildCount() > 0) {
            shown = true;
            adParent.removeAllViews();
            // A view can have only one parent, so it is removed from the one it was last attached
            // to before addView, which would otherwise throw.
            ViewGroup parent = (ViewGroup) shownView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            adParent.addView(shownView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                shownView.setAlpha(0f);
                shownView.setVisibility(View.VISIBLE);
                // Starts the card at four fifths of the screen height, e.g. 1600 px on a 2000 px
                // screen, then animates it back to its layout position while fading in over 1500
                // ms.
                shownView.setY(context.getResources().getDisplayMetrics().heightPixels * 4 / 5);
                shownView.animate()
                        .setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        })
                        .translationY(0)
                        .alpha(1)
                        .setDuration(1500)
                        .start();
            } else {
                shownView.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }


    public void pause() {
        if (shownAd != null) {
            shownAd.pauseAdView();
        }
    }

    /**
     * Takes the shown card off screen by clearing its current parent, without destroying the
     * loader, so showAd can attach it again.
     */
    public void detachAdView() {
        if (shownView != null) {
            ViewGroup shownParent = (ViewGroup) shownView.getParent();
            if (shownParent != null) {
                shownParent.removeAllViews();
            }
        }
    }

    public void resume() {
        if (shownAd != null) {
            shownAd.resumeAdView();
        }
    }

    /**
     * Destroys both loaders and drops every reference, including adConfig; this object is unusable
     * afterwards and callers must fetch a new one through getInstance.
     */
    public void destroy() {
        if (shownAd != null) {
            shownAd.destroyAdViews();
            shownAd = null;
        }
        if (pendingAd != null) {
            pendingAd.destroyAdViews();
            pendingAd = null;
        }
        shownView = null;
        pendingView = null;
        instance = null;
        context = null;
        adConfig = null;
    }

    /**
     * Built per load. Its view stays GONE until the loader calls onBindComplete.
     */
    class CardAdHolder extends NativeAdViewHolder {
        View adView = null;

        /**
         * Inflates from the outer context, so loadAd or preloadNextAd must have assigned it before
         * this is constructed.
         */
        public CardAdHolder() {
            adView = LayoutInflater.from(context).inflate(R.layout.native_result_card_ad_layout, null);
            adView.setVisibility(View.GONE);
        }


        @Override
        public AdImageView getCoverView() {
            return (AdImageView) adView.findViewById(R.id.cover_image);
        }

        @Override
        public AdImageView getIconView() {
            return (AdImageView) adView.findViewById(R.id.icon_image);
        }

        @Override
        public TextView getTitleView() {
            return (TextView) adView.findViewById(R.id.title);
        }

        @Override
        public TextView getDescView() {
            return (TextView) adView.findViewById(R.id.body);
        }

        @Override
        public SlideShineButton getActionButton() {
            return (SlideShineButton) adView.findViewById(R.id.btn_action);
        }

        @Override
        public View getContentView() {
            return adView.findViewById(R.id.fan_native_layout);
        }

        @Override
        public View getCloseView() {
            return adView.findViewById(R.id.admob_native_layout);
        }

        @Override
        public void setAction(String source) {
            // Logs a native click for this card with a fixed label; the source comes from the
            // loader.
            AdHelper.logAdEvent(context, source, "Native",
                    "click", "选择时间页面卡片广告");
        }

        @Override
        public View getRootView() {
            return adView;
        }

        @Override
        public View getLoadingView() {
            return adView.findViewById(R.id.adchoice);
        }

        @Override
        public void onBindComplete() {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
