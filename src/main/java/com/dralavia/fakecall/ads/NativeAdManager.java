/*
 * Preloads native card ads into off-screen views and later moves a filled one into a caller's
 * container. Each preload method records the activity, inflates a parentless cache layout and
 * starts a CardAdLoader with the shared adConfig and a new NativeCardHolder. Both of those read
 * the activity field to choose card or medium layouts, sizes and placements. showCachedCard
 * promotes slots and attaches the view with an animation, and returns false until a loaded view
 * has content. pauseCard and resumeCard forward to the current loader, and destroy tears down both
 * loaders and clears the singleton.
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
import com.dralavia.fakecall.util.AppLogger;
import com.dralavia.fakecall.util.AppUtils;

/**
 * 原生广告管理器 — 基于 cc.promote 模块 CardAdLoader。
 * <p>
 * 内部维护两份 CardAdLoader 实例：
 * - currentAd / currentView：当前展示的广告
 * - pendingAd / pendingView：后台预加载的下一条广告
 * <p>
 * 展示时，如果距上次检查已超过 1 分钟且 pending 已有内容，先把 pending 提升为 current。
 */
public class NativeAdManager {
    private static NativeAdManager instance;
    /**
     * Shared by adConfig and NativeCardHolder for sizes, layouts and logging; both preload methods
     * set it before creating a loader or holder.
     */
    private Activity activity;

    // ---- 当前显示中的广告 ----
    private CardAdLoader currentAd;
    private ViewGroup currentView;

    // ---- 预加载的下一条广告 ----
    private CardAdLoader pendingAd;
    private ViewGroup pendingView;
    private boolean pendingReady;

    private boolean shown;
    /**
     * Time of the last swap check; it starts at 0, so the first showCachedCard call runs the
     * check.
     */
    private long lastSwapTime;

    // 广告配置 — 根据屏幕大小选择 placement
    private NativeAdProvider adConfig = new NativeAdProvider() {
        @Override
        public String getNetworkName() {
            return AdHelper.nativeNetworkName;
        }

        @Override
        public String getAdUnitId() {
            return AdHelper.nativeAdUnitId;
        }

        @Override
        public String getPlacementId() {
            // Large card placement when hasRoomForCard says a card fits, medium placement
            // otherwise; the tag below uses the same test so the two stay paired.
            return hasRoomForCard(activity) ? AdHelper.cardPlacementId : AdHelper.mediumPlacementId;
        }

        @Override
        public String getPlacementTag() {
            return hasRoomForCard(activity) ? AdHelper.cardPlacementTag : AdHelper.mediumPlacementTag;
        }

        @Override
        public AdSize getAdSize() {
            // Width in dp is the screen width minus 48. A card is square but at least 250 dp tall,
            // so a 360 dp screen gives 312x312 and a 280 dp screen gives 232x250. Medium ads are
            // fixed at 150 dp tall.
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels
                    / activity.getResources().getDisplayMetrics().density - 48);
            if (hasRoomForCard(activity)) {
                int h = width;
                if (h < 250) h = 250;
                return new AdSize(width, h);
            }
            return new AdSize(width, 150);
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
            // Fallback is allowed only when the card layout fits.
            return hasRoomForCard(activity);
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

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Gate for both preload methods: nothing is preloaded unless AppUtils reports a screen height
     * above 480.
     */
    public boolean isTallScreen(Activity activity) {
        return AppUtils.getScreenHeight(activity) > 480;
    }

    /**
     * True when the screen height left after reserving 400 dp fits a card whose height is the
     * screen width in dp minus 96, at least 250 dp. At density 2 and 720x1280 px, 800 px are
     * reserved and the card needs 264 dp = 528 px, so the 480 px left gives false; at 720x1920 the
     * 1120 px left gives true.
     */
    public boolean hasRoomForCard(Activity activity) {
        float density = AppUtils.getDensity(activity);
        double reservedHeight = 400 * density;
        // A zero density gives a zero reserved height; this is logged and treated as no room.
        if (reservedHeight == 0) {
            AppLogger.getInstance().log("viewHeight = 0");
        } else {
            int h = (int) (AppUtils.getScreenWidth(activity) / AppUtils.getDensity(activity)
                    - 96);
            double nativeAdHeight = h;
            if (h < 250) {
                nativeAdHeight = 250;
            }
            return (AppUtils.getScreenHeight(activity) - reservedHeight)
                    > nativeAdHeight * AppUtils.getDensity(this.activity);
        }
        return false;
    }

    /**
     * 预加载当前展示用的广告。
     */
    public synchronized void preloadCurrent(Activity activity) {
        // Stored before the early returns, so the field is updated even when no ad is loaded.
        this.activity = activity;
        if (!isTallScreen(activity)) return;
        if (currentAd != null) return;
        if (activity == null) return;

        // Inflated without a parent and kept invisible until showCachedCard attaches it to a
        // container.
        currentAd = new CardAdLoader();
        currentView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.native_card_cache_layout, null);
        currentView.setVisibility(View.INVISIBLE);
        currentAd.show(activity, currentView, adConfig, new NativeCardHolder());
    }

    /**
     * 预加载下一条广告到 pending 槽位（后台静默加载）。
     * 只有 pending 视图为空时才会启动加载。
     */
    public synchronized void preloadPending(Activity activity) {
        if (!isTallScreen(activity)) return;
        // Only one pending load runs at a time; once showCachedCard promotes the pending slot both
        // fields are null again, so a new load can start.
        if (pendingAd != null) return;
        if (activity == null) return;
        if (pendingView != null && pendingView.getChildCount() > 0) return;

        this.activity = null;
        this.activity = activity;
        pendingReady = true;

        pendingView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.native_card_cache_layout, null);
        pendingView.setVisibility(View.GONE);

        pendingAd = new CardAdLoader();
        pendingAd.show(activity, pendingView, adConfig, new NativeCardHolder());
    }

    /**
     * 展示缓存的广告到指定容器。
     * 如果距上次检查超过 1 分钟且 pending 已有内容，先切换到 pending。
     */
    public boolean showCachedCard(Context context, ViewGroup adContainer, LinearLayout defaultContainer) {
        // 判断是否该切换到 pending
        if (System.currentTimeMillis() - lastSwapTime > 1 * 60 * 1000) {
            // Promotion needs a pending view that already has content; otherwise the current ad
            // stays and only the check time below is reset, which delays the next attempt by a
            // minute.
            if (pendingView != null && pendingView.getChildCount() > 0) {
                // 销毁旧的 current 广告
                if (currentAd != null) {
                    // The old loader's ad views are destroyed before its reference is overwritten
                    // by the pending one.
                    currentAd.destroyAdViews();
                    currentAd = null;
                }
                // 提升 pending 为 current
                currentView = pendingView;
                currentAd = pendingAd;
                pendingView = null;
                pendingAd = null;
            }
            lastSwapTime = System.currentTimeMillis();
        }

        // With no content in the current view it returns false without touching either container,
        // so the caller's default layout stays as it was.
        if (currentView == null || currentView.getChildCount() <= 0) {
            return false;
        }

        shown = true;
        adContainer.removeAllViews();

        // A view can have only one parent, so the card is taken out of its previous container
        // (clearing that container's other children too) before addView, which would otherwise
        // throw.
        ViewGroup group = (ViewGroup) currentView.getParent();
        if (group != null) {
            group.removeAllViews();
        }
        adContainer.addView(currentView);
        adContainer.setVisibility(View.VISIBLE);
        defaultContainer.setVisibility(View.GONE);
        // On API 14 and later the card starts transparent and four fifths of the screen height
        // down, then slides up to its layout position and fades in over 800 ms; on a 1920 px tall
        // screen it starts at y 1536.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            currentView.setVisibility(View.VISIBLE);
            currentView.setAlpha(0);
            currentView.setY(context.getResources().getDisplayMetrics().heightPixels * 4 / 5);
            currentView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).translationY(0).alpha(1).setDuration(800).start();
        } else {
            currentView.setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * 暂停当前广告。
     */
    public void pauseCard() {
        if (currentAd != null) {
            currentAd.pauseAdView();
        }
    }

    /**
     * 恢复当前广告。
     */
    public void resumeCard() {
        if (currentAd != null) {
            currentAd.resumeAdView();
        }
    }

    /**
     * 把 current view 从父容器中移除。
     */
    public void recycleCurrentCard() {
        // Clears every child of the card's current parent, not just the card, leaving that
        // container empty.
        if (currentView != null) {
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * 释放全部资源。
     */
    public void destroy() {
        if (currentAd != null) {
            currentAd.destroyAdViews();
            currentAd = null;
        }
        if (pendingAd != null) {
            pendingAd.destroyAdViews();
            pendingAd = null;
        }
        currentView = null;
        pendingView = null;
        // Clearing the singleton makes the next getInstance build a fresh manager with its own
        // adConfig instead of returning this emptied one.
        instance = null;
        activity = null;
        adConfig = null;
    }

    /**
     * 广告视图持有者 — 由 CardAdLoader 驱动，填充广告素材到 View。
     */
    private class NativeCardHolder extends NativeAdViewHolder {
        View cardView = null;

        public NativeCardHolder() {
            // Reads the activity field, so the holder must be built after a preload method has set
            // it; the layout choice uses the same test as the placement adConfig picks.
            if (hasRoomForCard(activity)) {
                cardView = LayoutInflater.from(activity).inflate(R.layout.native_call_card_ad_layout, null);
            } else {
                cardView = LayoutInflater.from(activity).inflate(R.layout.native_ad_layout_medium, null);
            }
            // The root stays hidden until onBindComplete reports that the ad content has been
            // bound.
            cardView.setVisibility(View.GONE);
        }

        @Override
        public AdImageView getCoverView() {
            return (AdImageView) cardView.findViewById(R.id.cover_image);
        }

        @Override
        public AdImageView getIconView() {
            return (AdImageView) cardView.findViewById(R.id.icon_image);
        }

        @Override
        public TextView getTitleView() {
            return (TextView) cardView.findViewById(R.id.title);
        }

        @Override
        public TextView getDescView() {
            return (TextView) cardView.findViewById(R.id.body);
        }

        @Override
        public SlideShineButton getActionButton() {
            return (SlideShineButton) cardView.findViewById(R.id.btn_action);
        }

        @Override
        public View getContentView() {
            return cardView.findViewById(R.id.fan_native_layout);
        }

        @Override
        public View getCloseView() {
            return cardView.findViewById(R.id.admob_native_layout);
        }

        @Override
        public void setAction(String name) {
            // The action name passed in is logged as a native ad click event.
            AdHelper.logAdEvent(activity, name, "Native",
                    "click", "FakeCall页面");
        }

        @Override
        public View getRootView() {
            return cardView;
        }

        @Override
        public View getLoadingView() {
            return cardView.findViewById(R.id.adchoice);
        }

        @Override
        public void onBindComplete() {
            cardView.setVisibility(View.VISIBLE);
        }
    }
}
