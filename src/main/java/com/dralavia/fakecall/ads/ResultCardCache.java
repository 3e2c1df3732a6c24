/*
 * Keeps one preloaded native card ad and an optional backup for a result screen, shared through
 * the instance returned by getInstance. preload and preloadBackup store the activity, inflate an
 * empty container, and hand it with the shared adConfig provider and a ResultCardAdHolder to a
 * CardAdLoader. show promotes a filled backup at most once a minute, then moves the primary
 * container into the caller's view with a slide and fade. Loading has no screen-space gate, uses a
 * single layout, and derives the ad size from the screen width alone.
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

import com.cc.promote.config.AdSettings;
import com.cc.promote.utils.SlideShineButton;
import com.cc.promote.view.AdImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AdHelper;
import com.dralavia.fakecall.util.AppUtils;

public class ResultCardCache {
    /**
     * Cleared by release, so the next getInstance call builds a fresh cache.
     */
    private static ResultCardCache instance;

    /**
     * Lazy, synchronized creation, so concurrent first callers share one instance.
     */
    public static synchronized ResultCardCache getInstance() {
        if (instance == null) {
            instance = new ResultCardCache();
        }
        return instance;
    }

    /**
     * Loader and container that show displays. The container counts as loaded once it has at least
     * one child.
     */
    private com.cc.promote.CardAdLoader primaryAd;
    private ViewGroup primaryView;

    /**
     * Reserve load that show promotes once its container has children. The fields are then nulled
     * so preloadBackup can start another.
     */
    private com.cc.promote.CardAdLoader backupAd;
    private ViewGroup backupView;

    /**
     * Milliseconds at the last swap check. It starts at 0, so the first show always considers a
     * swap.
     */
    private long lastSwapTime;
    private boolean backupLoading;
    private boolean shown;

    /**
     * Latest activity from either preload method. adConfig and ResultCardAdHolder read it when
     * they run.
     */
    private Activity activity;

    /**
     * Provider shared by both loaders. Its methods read the activity field at call time.
     */
    private com.cc.promote.nativead.NativeAdProvider adConfig = new com.cc.promote.nativead.NativeAdProvider() {
        @Override
        public String getNetworkName() {
            return AdHelper.resultCardPlacementId;
        }

        @Override
        public String getAdUnitId() {
            return AdHelper.resultCardAltPlacementId;
        }

        @Override
        public String getPlacementId() {
            // The same unit ids are returned whatever the screen size.
            return AdHelper.resultCardAdUnitId;
        }

        @Override
        public String getPlacementTag() {
            return AdHelper.resultCardAltAdUnitId;
        }

        @Override
        public AdSize getAdSize() {
            // Wider margin on 1600x2560 / 1600x2464 screens at density 2
            int offset;
            if (AppUtils.getScreenWidth(activity) == 1600 && (AppUtils.getScreenHeight(activity) == 2560 || AppUtils.getScreenHeight(activity) == 2464)
                    && AppUtils.getDensity(activity) == 2) {
                offset = 128;
            } else {
                offset = 32;
            }
            // On a 1600x2560 screen at density 2 the width is 1600/2 - 128 = 672 dp, giving
            // 672x672. At 1080 px and density 3 it is 360 - 32 = 328, giving 328x328.
            int viewWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density - offset);
            int viewHeight = 250;
            // Below 250 dp wide, the height stays 250 instead of matching the width.
            if (viewWidth >= 250) {
                viewHeight = viewWidth;
            }
            return new AdSize(viewWidth, viewHeight);
        }

        @Override
        public boolean isEnabled() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        @Override
        public boolean isAutoRefresh() {
            return !AdHelper.isAdDisabled(activity);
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
     * Starts the primary load once. Later calls return early while any primary loader exists,
     * including one promoted from the backup.
     */
    public synchronized void preload(Activity activity) {
        if (primaryAd != null || activity == null) {
            return;
        }

        // Must come before the holder is built and the loader started, because both depend on the
        // stored activity.
        this.activity = activity;

        primaryAd = new com.cc.promote.CardAdLoader();
        primaryView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_card_cache_layout, null);
        // Inflated without a parent and kept INVISIBLE until show attaches it.
        primaryView.setVisibility(View.INVISIBLE);

        primaryAd.show(activity, primaryView, adConfig, new ResultCardAdHolder());
    }

    /**
     * Loads a replacement card. It is skipped while a backup loader exists or a filled backup is
     * waiting, so at most one backup is pending.
     */
    public synchronized void preloadBackup(Activity activity) {
        if (backupAd != null || activity == null) {
            return;
        }

        if (backupView != null && backupView.getChildCount() > 0) {
            return;
        }

        this.activity = null;
        this.activity = activity;
        backupLoading = true;
        // Starts GONE; after promotion, show makes it VISIBLE.
        backupView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_card_cache_layout, null);
        backupView.setVisibility(View.GONE);
        backupAd = new com.cc.promote.CardAdLoader();
        backupAd.show(activity, backupView, adConfig, new ResultCardAdHolder());
    }

    /**
     * Returns true when a loaded card was placed in container. Returns false, leaving container
     * untouched, while the primary container is empty.
     */
    public boolean show(Context context, ViewGroup container) {
        // At most once a minute, replace the shown ad with a loaded backup
        if ((System.currentTimeMillis() - lastSwapTime) > 60 * 1000) {
            // Promotion needs children in the backup container. The old primary's ad views are
            // destroyed first, so only the promoted loader stays alive.
            if (backupView != null && backupView.getChildCount() > 0) {
                if (primaryAd != null) {
                    primaryAd.destroyAdViews();
                    primaryAd = null;
                }
                primaryAd = backupAd;
                backupAd = null;
                primaryView = backupView;
                backupView = null;
            }
            // Updated even when no backup was ready, so a backup finishing just after this waits
            // another full minute.
            lastSwapTime = System.currentTimeMillis();
        }
        if (primaryView != null && primaryView.getChildCount() > 0) {
            shown = true;
            container.removeAllViews();
            // addView throws if the card still has a parent. Emptying that parent removes all of
            // its children, not only this card.
            ViewGroup parent = (ViewGroup) primaryView.getParent();
            if (parent != null)
                parent.removeAllViews();
            container.addView(primaryView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                primaryView.setAlpha(0);
                primaryView.setVisibility(View.VISIBLE);
                // The card starts transparent and 4/5 of the display height down, then eases back
                // to translation 0 and full opacity over 1500 ms. On a 2560 px display it starts
                // at y = 2048.
                primaryView.setY(context.getResources().getDisplayMetrics().heightPixels * 4 / 5);
                primaryView.animate()
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        })
                        .translationY(0)
                        .alpha(1)
                        .setDuration(1500)
                        .start();
            } else {
                primaryView.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the primary loader is paused or resumed.
     */
    public void pause() {
        if (primaryAd != null) {
            primaryAd.pauseAdView();
        }
    }

    /**
     * Detaches the primary container but keeps it for a later show.
     */
    public void detachView() {
        if (primaryView != null) {
            ViewGroup parent = (ViewGroup) primaryView.getParent();
            if (parent != null){
                parent.removeAllViews();
            }
        }
    }

    public void resume() {
        if (primaryAd != null) {
            primaryAd.resumeAdView();
        }
    }

    /**
     * Destroys both loaders and drops every reference, including adConfig. After this, the object
     * must not be preloaded again; callers should fetch a new one from getInstance.
     */
    public void release() {
        if (primaryAd != null)
            primaryAd.destroyAdViews();
        if (backupAd != null)
            backupAd.destroyAdViews();
        primaryAd = null;
        backupAd = null;
        primaryView = null;
        backupView = null;
        instance = null;
        activity = null;
        adConfig = null;
    }

    /**
     * Always inflates the result card layout whatever the screen size. The root stays GONE until
     * onBindComplete, and each getter looks its view up by id on every call.
     */
    class ResultCardAdHolder extends com.cc.promote.nativead.NativeAdViewHolder {
        View view = null;

        public ResultCardAdHolder() {
            view = LayoutInflater.from(activity).inflate(R.layout.native_result_card_ad_layout, null);
            view.setVisibility(View.GONE);
        }

        @Override
        public AdImageView getCoverView() {
            return (AdImageView) view.findViewById(R.id.cover_image);
        }

        @Override
        public AdImageView getIconView() {
            return (AdImageView) view.findViewById(R.id.icon_image);
        }

        @Override
        public TextView getTitleView() {
            return (TextView) view.findViewById(R.id.title);
        }

        @Override
        public TextView getDescView() {
            return (TextView) view.findViewById(R.id.body);
        }

        @Override
        public SlideShineButton getActionButton() {
            return (SlideShineButton) view.findViewById(R.id.btn_action);
        }

        @Override
        public View getContentView() {
            return view.findViewById(R.id.fan_native_layout);
        }

        @Override
        public View getCloseView() {
            return view.findViewById(R.id.admob_native_layout);
        }

        @Override
        public void setAction(String info) {
            // Records a click through AdHelper with fixed labels for this card.
            AdHelper.logAdEvent(activity, info, "Native", "click", "call结果页面卡片广告");
        }

        @Override
        public View getRootView() {
            return view;
        }

        @Override
        public View getLoadingView() {
            return view.findViewById(R.id.adchoice);
        }

        /**
         * Reveals the root that the constructor hid.
         */
        @Override
        public void onBindComplete() {
            view.setVisibility(View.VISIBLE);
        }

    }
}
