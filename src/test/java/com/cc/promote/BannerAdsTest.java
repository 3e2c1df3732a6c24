/*
 * Robolectric tests for BannerAds.load. With no banner to show, it must report a single FAN
 * failure and add nothing to the container. With a banner already held by the BannerAdManager
 * singleton, it must add that view and report it under the type the manager records. recordingInto
 * turns callbacks into strings, so the order and count of answers are compared as one list.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cc.promote.banner.BannerAdListener;
import com.cc.promote.banner.BannerAdManager;
import com.cc.promote.fanads.FanAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    /**
     * Each callback appends "shown TYPE" or "failed TYPE", so one list equality checks order,
     * count and type together.
     */
    private static BannerAdListener recordingInto(final List<String> answers) {
        return new BannerAdListener() {
            @Override
            public void onAdShown(BannerAds.BANNER_AD_TYPE type) {
                answers.add("shown " + type);
            }

            @Override
            public void onAdFailed(BannerAds.BANNER_AD_TYPE type) {
                answers.add("failed " + type);
            }
        };
    }

    @Test
    public void noBannerIsReportedOnceAndLeavesContainerEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        final List<String> answers = new ArrayList<>();
        new BannerAds().load(activity, "", container, recordingInto(answers));
        // Past the network's own "no fill" and FanAdView's 6 s time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly one answer, a failure tagged FAN, must arrive within ten seconds of main-looper
        // time.
        assertEquals(Arrays.asList("failed FAN"), answers);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void facebookAnswerStopsTheTimeOut_andAHeldBannerIsShownAsItsOwnNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        FanAdView fan = new FanAdView();
        fan.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                answers.add("error");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                answers.add("loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        fan.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A single "error" after ten seconds shows the listener was called only once.
        assertEquals(Arrays.asList("error"), answers);

        BannerAdManager manager = BannerAdManager.getInstance();
        // Puts a ready banner view into the shared singleton so load has one to show.
        manager.setAdView(new MoPubView(activity));
        // The recorded type is ADMOB while the view is a MoPubView; load is expected to report the
        // recorded type.
        manager.setAdType(BannerAds.BANNER_AD_TYPE.ADMOB);
        LinearLayout container = new LinearLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // The finally block clears the singleton even if load throws, so the held view and type
        // cannot carry into other tests.
        try {
            new BannerAds().load(activity, "", container, recordingInto(answers));
        } finally {
            manager.setAdView(null);
            manager.setAdType(BannerAds.BANNER_AD_TYPE.UNKNOW);
        }
        // The earlier "error" stays first and load adds one "shown ADMOB"; the held view becomes
        // the container's only child.
        assertEquals(Arrays.asList("error", "shown ADMOB"), answers);
        assertEquals(1, container.getChildCount());
    }
}
