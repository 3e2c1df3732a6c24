/*
 * Keeps one preloaded native card ad, plus an optional backup, ready for a screen to show on
 * demand, through the shared instance returned by getInstance. preload and preloadBackup each
 * store the activity and inflate an empty container. They then hand that container, the shared
 * adConfig provider and a new CallCardAdHolder to a CardAdLoader that fills it. show promotes a
 * filled backup to primary at most once a minute, then moves the primary container into the
 * caller's view and slides it up. The activity field is shared state that adConfig and the holder
 * read when they run, so it has to be set before any loader starts.
 */
package com.dralavia.fakecall.ads;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.config.AdSettings;
import com.cc.promote.utils.SlideShineButton;
import com.cc.promote.view.AdImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AdHelper;
import com.dralavia.fakecall.util.AppLogger;
import com.dralavia.fakecall.util.AppUtils;

public class CallCardCache {
    /**
     * Cleared by release, so the next getInstance call builds a fresh cache with empty slots.
     */
    private static CallCardCache instance;

    /**
     * Holds the activity from the latest preload or preloadBackup call. adConfig callbacks and
     * each CallCardAdHolder constructor read it when they run, not when they are created.
     */
    private Activity activity;

    /**
     * Gate for both preload methods. It is true only when the height from AppUtils.getScreenHeight
     * is strictly above 960, so a height of exactly 960 loads nothing.
     */
    public boolean hasEnoughSpace(Activity activity) {
        int height = AppUtils.getScreenHeight(activity);
        if (height > 960) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the large card variant. It reserves 500 dp for other content and requires the
     * remaining height to exceed the card height. With width 1080, density 3 and height 2400, the
     * card is 1080/3 - 96 = 264 dp, or 792 px, and 2400 - 1500 = 900 > 792, so the result is true.
     * With height 1920, 420 is not above 792, so the result is false.
     */
    public boolean isLargeScreen(Activity activity) {
        boolean largeSpace = false;
        double buttonHeight = 500 * AppUtils.getDensity(activity);
        // buttonHeight is zero only when the density is zero. That case is logged and returns
        // false, so the division by density below is never reached.
        if (buttonHeight == 0) {
            AppLogger.getInstance().log("viewHeight = 0");
        } else {
            int viewHeight = (int) (AppUtils.getScreenWidth(activity) / AppUtils.getDensity(activity) - 96);
            // The card height never drops below 250 dp, so narrow screens must still fit a 250 dp
            // card.
            if (viewHeight < 250) {
                viewHeight = 250;
            }
            if ((AppUtils.getScreenHeight(activity) - buttonHeight) > (viewHeight * AppUtils.getDensity(activity)))
                largeSpace = true;
            else
                largeSpace = false;
        }
        return largeSpace;
    }

    /**
     * Lazy, synchronized creation, so concurrent first callers share one instance.
     */
    public static synchronized CallCardCache getInstance() {
        if (instance == null) {
            instance = new CallCardCache();
        }
        return instance;
    }

    /**
     * Loader and container that show displays. The container counts as loaded once the loader has
     * added at least one child to it.
     */
    private com.cc.promote.CardAdLoader primaryAd;
    private ViewGroup primaryView;

    /**
     * A second load kept in reserve. show moves it into the primary slot once its container has
     * children and nulls these fields, which lets preloadBackup start another.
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
     * Provider shared by every loader. Each method reads the activity field when the loader calls
     * it, so it follows the latest stored activity.
     */
    private com.cc.promote.nativead.NativeAdProvider adConfig = new com.cc.promote.nativead.NativeAdProvider() {
        @Override
        public String getNetworkName() {
            return AdHelper.callCardPlacementId;
        }

        @Override
        public String getAdUnitId() {
            return AdHelper.callCardAltPlacementId;
        }

        @Override
        public String getPlacementId() {
            // getPlacementId and getPlacementTag use the same isLargeScreen test that picks the
            // holder layout, so the requested unit matches the inflated layout.
            return isLargeScreen(CallCardCache.this.activity) ? AdHelper.callCardLargeAdUnitId : AdHelper.callCardAdUnitId;
        }

        @Override
        public String getPlacementTag() {
            return isLargeScreen(CallCardCache.this.activity) ? AdHelper.callCardLargeAltAdUnitId : AdHelper.callCardAltAdUnitId;
        }

        @Override
        public AdSize getAdSize() {
            // Width is the screen width in dp minus 48. At 1080 px and density 3 that is 312,
            // giving 312x312 on large screens (height 250 if the width is under 250) and 312x150
            // otherwise.
            int viewWidth = (int) (CallCardCache.this.activity.getResources().getDisplayMetrics().widthPixels / CallCardCache.this.activity.getResources().getDisplayMetrics().density - 48);
            int viewHeight = 250;
            if (isLargeScreen(CallCardCache.this.activity)) {
                if (viewWidth >= 250) {
                    viewHeight = viewWidth;
                }
                return new AdSize(viewWidth, viewHeight);
            } else {
                viewHeight = 150;
                return new AdSize(viewWidth, viewHeight);
            }
        }

        @Override
        public boolean isEnabled() {
            // Loading is turned off below API level 11.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        @Override
        public boolean isAutoRefresh() {
            // Refreshing stops whenever AdHelper reports ads disabled for the stored activity.
            return !AdHelper.isAdDisabled(CallCardCache.this.activity);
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
            // A new, empty builder on each call, so requests carry no extra targeting.
            return new AdRequest.Builder();
        }
    };

    /**
     * Starts the primary load once. Later calls return early while any primary loader exists,
     * including one promoted from the backup.
     */
    public synchronized void preload(Activity activity) {
        if (!hasEnoughSpace(activity)) {
            return;
        }

        if (primaryAd != null || activity == null) {
            return;
        }

        // The activity must be stored before the holder is built and the loader started, because
        // CallCardAdHolder inflates from it and adConfig reads it during the load.
        this.activity = activity;

        primaryAd = new com.cc.promote.CardAdLoader();
        // Inflated without a parent so show can attach it anywhere later. It stays INVISIBLE until
        // show reveals it.
        primaryView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_card_cache_layout, null);
        primaryView.setVisibility(View.INVISIBLE);

        primaryAd.show(activity, primaryView, adConfig, new CallCardAdHolder());
    }

    /**
     * Loads a replacement card into a separate container. It is skipped while a backup loader
     * exists or a filled backup is waiting, so at most one backup is pending.
     */
    public synchronized void preloadBackup(Activity activity) {
        if (!hasEnoughSpace(activity)) {
            return;
        }

        if (backupAd != null || activity == null) {
            return;
        }

        if (backupView != null && backupView.getChildCount() > 0) {
            return;
        }

        // Replaces the stored activity, so the shared adConfig now answers every loader using this
        // activity.
        this.activity = null;
        this.activity = activity;
        backupLoading = true;
        // Starts GONE; after promotion, show makes it VISIBLE.
        backupView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_card_cache_layout, null);
        backupView.setVisibility(View.GONE);
        backupAd = new com.cc.promote.CardAdLoader();
        backupAd.show(activity, backupView, adConfig, new CallCardAdHolder());
    }

    /**
     * Returns true when a loaded card was placed in container. Returns false, leaving container
     * and ad untouched, when the primary container is still empty.
     */
    public boolean show(Context context, ViewGroup container, LinearLayout ad) {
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
            // Updated even when no backup was ready, so a backup that finishes just after this
            // check waits until another minute has passed.
            lastSwapTime = System.currentTimeMillis();
        }
        if (primaryView != null && primaryView.getChildCount() > 0) {
            shown = true;
            container.removeAllViews();
            // The card may still sit in a previous screen's container. addView throws if the view
            // already has a parent, so that parent is emptied, which removes all of its children,
            // not only this card.
            ViewGroup parent = (ViewGroup) primaryView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            container.addView(primaryView);
            // The caller's ad layout is hidden only when a cached card takes its place.
            ad.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                primaryView.setVisibility(View.VISIBLE);
                primaryView.setAlpha(0);
                // The card starts 4/5 of the display height down and transparent, then animates
                // its translation back to 0 and alpha to 1 over 800 ms. On a 1920 px display it
                // starts at y = 1536.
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
                        .setDuration(800)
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
     * Only the primary loader is paused or resumed; a backup loader is left as is.
     */
    public void pause() {
        if (primaryAd != null) {
            primaryAd.pauseAdView();
        }
    }

    /**
     * Detaches the primary container but keeps the reference, so a later show can reattach the
     * same card without loading again.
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
     * must not be preloaded again; callers should obtain a new one from getInstance.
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
     * Binds a native ad to a freshly inflated layout whose root stays GONE until onBindComplete.
     * Each getter looks its view up by id on every call.
     */
    private class CallCardAdHolder extends com.cc.promote.nativead.NativeAdViewHolder {
        View view = null;

        public CallCardAdHolder() {
            // The layout choice here matches the one in getPlacementId and getAdSize.
            if (isLargeScreen(activity)) {
                view = LayoutInflater.from(activity).inflate(R.layout.native_call_card_ad_layout, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.native_ad_layout_medium, null);
            }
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

        /**
         * Records a click through AdHelper with fixed labels for this card.
         */
        @Override
        public void setAction(String info) {
            AdHelper.logAdEvent(activity, info, "Native", "click", "FakeMsg页面");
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
