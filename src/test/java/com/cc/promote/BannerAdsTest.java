package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.cc.promote.banner.BannerAdListener;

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

    @Test
    public void noBannerIsReportedOnceAndLeavesContainerEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        final List<String> answers = new ArrayList<>();
        new BannerAds().load(activity, "", container, new BannerAdListener() {
            @Override
            public void onAdShown(BannerAds.BANNER_AD_TYPE type) {
                answers.add("shown " + type);
            }

            @Override
            public void onAdFailed(BannerAds.BANNER_AD_TYPE type) {
                answers.add("failed " + type);
            }
        });
        // Past the network's own "no fill" and FanAdView's 6 s time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("failed FAN"), answers);
        assertEquals(0, container.getChildCount());
    }
}
