/*
 * Keeps one preloaded native card ad and an optional backup for a schedule screen, shared through
 * the instance returned by getInstance. preload and preloadBackup store the activity, inflate an
 * empty container, and hand it with the shared adConfig provider and a ScheduleCardAdHolder to a
 * CardAdLoader. hasEnoughSpace, evaluated against the stored activity, picks the unit ids, ad size
 * and holder layout together, so all three agree. show promotes a filled backup at most once a
 * minute, then moves the primary container into the caller's view with a slide and fade.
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
import com.dralavia.fakecall.util.AppLogger;
import com.dralavia.fakecall.util.AppUtils;

public class ScheduleCardCache {
    /**
     * Cleared by release, so the next getInstance call builds a fresh cache.
     */
    private static ScheduleCardCache instance;

    /**
     * Read by adConfig and each ScheduleCardAdHolder when they run. Each preload call replaces it.
     */
    private Activity activity;

    /**
     * Lazy, synchronized creation, so concurrent first callers share one instance.
     */
    public static synchronized ScheduleCardCache getInstance() {
        if (instance == null) {
            instance = new ScheduleCardCache();
        }
        return instance;
    }

    /**
     * Picks the large variant. It takes 130 dp off the screen height, and half of what remains
     * must exceed the card height. With width 1080, density 3 and height 2400, the card is 264 dp,
     * or 792 px, and (2400 - 390) / 2 = 1005 > 792, so the result is true. With height 1920, 765
     * is not above 792, so the result is false.
     */
    public boolean hasEnoughSpace(Activity activity) {
        boolean largeSpace = false;
        double viewHeight;
        // A zero density is logged and gives false, so the division by density below is never
        // reached.
        if (AppUtils.getDensity(activity) == 0) {
            AppLogger.getInstance().log("getDensity = 0");
        } else {
            // The card height is truncated to whole dp and never drops below 250.
            viewHeight = (int) (AppUtils.getScreenWidth(activity) / AppUtils.getDensity(activity) - 96);
            if (viewHeight < 250) {
                viewHeight = 250;
            }
            // Requires a height of at least 960 (inclusive) as well as the half-height test.
            if (AppUtils.getScreenHeight(activity) >= 960 && (((AppUtils.getScreenHeight(activity) - 130 * AppUtils.getDensity(activity)) / 2) > (viewHeight * AppUtils.getDensity(activity)))) {
                largeSpace = true;
            } else {
                largeSpace = false;
            }
        }
        return largeSpace;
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
     * Provider shared by both loaders. Its methods reevaluate hasEnoughSpace against the activity
     * current at call time.
     */
    private com.cc.promote.nativead.NativeAdProvider adConfig = new com.cc.promote.nativead.NativeAdProvider() {
        @Override
        public String getNetworkName() {
            return AdHelper.scheduleCardPlacementId;
        }

        @Override
        public String getAdUnitId() {
            return AdHelper.scheduleCardAltPlacementId;
        }

        @Override
        public String getPlacementId() {
            return hasEnoughSpace(activity) ? AdHelper.scheduleCardLargeAdUnitId : AdHelper.scheduleCardAdUnitId;
        }

        @Override
        public String getPlacementTag() {
            return hasEnoughSpace(activity) ? AdHelper.scheduleCardLargeAltAdUnitId : AdHelper.scheduleCardAltAdUnitId;
        }

        @Override
        public AdSize getAdSize() {
            // At 1080 px and density 3 the width is 360 - 48 = 312 dp, giving 312x312 when there
            // is enough space (height 250 if the width is under 250) and 312x150 otherwise.
            int viewWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density - 48);
            int viewHeight = 250;
            if (hasEnoughSpace(activity)) {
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
     * No screen-space gate here; hasEnoughSpace only picks the variant. The activity is stored
     * before the early return, so every call, even one that loads nothing or passes null, replaces
     * the activity that adConfig and the holders read.
     */
    public synchronized void preload(Activity activity) {
        this.activity = activity;

        if (primaryAd != null || activity == null) {
            return;
        }

        // The loader is created only after the activity is stored, because the holder built below
        // inflates from it.
        primaryAd = new com.cc.promote.CardAdLoader();
        primaryView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_card_cache_layout, null);
        // Inflated without a parent and kept INVISIBLE until show attaches it.
        primaryView.setVisibility(View.INVISIBLE);

        primaryAd.show(activity, primaryView, adConfig, new ScheduleCardAdHolder());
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
        backupAd.show(activity, backupView, adConfig, new ScheduleCardAdHolder());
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
            if (parent != null) {
                parent.removeAllViews();
            }
            container.addView(primaryView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                primaryView.setVisibility(View.VISIBLE);
                primaryView.setAlpha(0);
                // The card starts 4/5 of the display height down and transparent, then animates
                // back to translation 0 and full opacity over 800 ms. On a 2400 px display it
                // starts at y = 1920.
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
     * Binds a native ad to a layout chosen by hasEnoughSpace at construction time. Each getter
     * looks its view up by id on every call.
     */
    private class ScheduleCardAdHolder extends com.cc.promote.nativead.NativeAdViewHolder {
        View view = null;

        public ScheduleCardAdHolder() {
            // The layout choice matches getPlacementId and getAdSize. The root stays GONE until
            // onBindComplete.
            if (hasEnoughSpace(activity)) {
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

        @Override
        public void setAction(String info) {
            // Records a click through AdHelper with fixed labels for this card.
            AdHelper.logAdEvent(activity, info, "Native", "click", "Schedule页面");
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
