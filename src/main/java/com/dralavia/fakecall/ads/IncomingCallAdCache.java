/*
 * Keeps one singleton pair of native ads for the incoming-call screen, a shown one and a preloaded
 * one, each loaded by a CardAdLoader into its own inflated container. loadAd fills the shown slot
 * once and preloadNextAd fills the pending slot, both storing the activity as the context later
 * read by the provider and each holder. showAd promotes the pending ad at most once a minute and
 * then attaches the shown container to the caller's parent with no animation. hasAd reports
 * whether either container already holds a loaded ad.
 */
package com.dralavia.fakecall.ads;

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

public class IncomingCallAdCache {

    /**
     * The loader whose container showAd attaches, and the preloaded one promoted into its place
     * once filled.
     */
    private CardAdLoader shownAd;
    private CardAdLoader pendingAd;
    private ViewGroup shownView;
    private ViewGroup pendingView;
    private boolean shown;
    private static IncomingCallAdCache instance;

    private boolean loading;
    private Context context;
    /**
     * Starts at 0, so the first showAd call always checks for a pending ad to promote.
     */
    private long lastRefreshTime;

    /**
     * Ad settings read by each loader; unlike the card cache, fallback and auto refresh are off
     * and the ad is half the screen width.
     */
    private NativeAdProvider adConfig = new NativeAdProvider() {
        @Override
        public String getNetworkName() {
            return AdHelper.incomingCallMainAdUnitId;
        }

        @Override
        public String getAdUnitId() {
            return AdHelper.incomingCallMainFallbackAdUnitId;
        }

        // Empty because isAutoRefresh returns false.
        @Override
        public String getPlacementId() {
            return "";
        }

        @Override
        public String getPlacementTag() {
            return "";
        }

        @Override
        public AdSize getAdSize() {
            // Half the screen width in dp minus 32, at a fixed 225 height: 1080 px at density 3.0
            // gives 360 / 2 - 32 = 148, so 148 x 225.
            return new AdSize((int) ((context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density / 2) - 32), 225);
        }

        @Override
        public boolean isEnabled() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        @Override
        public boolean isAutoRefresh() {
            // Both branches give false, so auto refresh is off whatever the ad setting says.
            if (AdHelper.isAdDisabled(context)) {
                return false;
            } else {
                return false;
            }
        }

        @Override
        public boolean isTestMode() {
            return true;
        }

        @Override
        public boolean isFallbackEnabled() {
            return false;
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
     * Synchronized lazy creation; destroy resets it so the next call builds a fresh cache.
     */
    public static synchronized IncomingCallAdCache getInstance() {
        if (instance == null) {
            instance = new IncomingCallAdCache();
        }
        return instance;
    }

    /**
     * True if either container has a child, so an ad still waiting in the pending slot counts even
     * before showAd promotes it.
     */
    public boolean hasAd() {
        boolean isExist = false;
        if (shownView != null && shownView.getChildCount() > 0) {
            isExist = true;
        }
        if (pendingView != null && pendingView.getChildCount() > 0) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * Acts only while the shown slot is empty; context is set before the holder is built because
     * the holder inflates from it.
     */
    public synchronized void loadAd(Activity context) {
        if (shownAd == null) {
            if (context == null) {
                return;
            }
            this.context = context;
            shownAd = new CardAdLoader();
            shownView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.native_card_cache_layout, null);
            shownView.setVisibility(View.INVISIBLE);
            shownAd.show(context, shownView, adConfig, new IncomingCallAdHolder());
        }
    }

    /**
     * Starts a preload only when none is pending and the pending container is missing or empty.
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
                pendingView.setVisibility(View.GONE);
                pendingAd = new CardAdLoader();
                pendingAd.show(context, pendingView, adConfig, new IncomingCallAdHolder());
            }
        }
    }

    /**
     * Returns false and leaves adParent alone when the shown container is empty; otherwise
     * attaches it and returns true.
     */
    public boolean showAd(Context context, ViewGroup adParent) {
        // Swap in the preloaded ad at most once a minute
        if (System.currentTimeMillis() - lastRefreshTime > 60 * 1000) {
            // Promotes the pending ad only once its container has a child, destroying the old
            // shown loader first; clearing the pending slot lets preloadNextAd run again.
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
            // Set even when no promotion happened, so the next promotion waits a full minute from
            // this call.
            lastRefreshTime = System.currentTimeMillis();
        }

        if (shownView != null && shownView.getChildCount() > 0) {
            shown = true;
            adParent.removeAllViews();
            // Detached from its previous parent first, since addView throws for a view that
            // already has one.
            ViewGroup parent = (ViewGroup) shownView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            adParent.addView(shownView);
            // Both the parent and the card are made visible here, as the card was inflated
            // INVISIBLE or GONE.
            adParent.setVisibility(View.VISIBLE);
            shownView.setVisibility(View.VISIBLE);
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
     * Removes the shown card from its parent while keeping the loader alive for a later showAd.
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
     * Destroys both loaders and clears all references including adConfig, leaving this object
     * unusable; use getInstance for a new one.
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
     * Its view stays GONE until the loader calls onBindComplete.
     */
    private class IncomingCallAdHolder extends NativeAdViewHolder {
        View adView = null;

        /**
         * Reads the outer context, so a load call must have stored it first.
         */
        public IncomingCallAdHolder() {
            adView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout_ui, null);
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
            // Logs a native click for the incoming-call screen with a fixed label.
            AdHelper.logAdEvent(context, source, "Native",
                    "click", "选择来电页面");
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
