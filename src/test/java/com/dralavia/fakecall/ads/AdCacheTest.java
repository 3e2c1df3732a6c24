/*
 * Checks that no ad screen shows anything when every ad network is tried in turn and none has an
 * ad. The native ad order is set first, then FakeCallActivity is set up, and the main looper is
 * advanced two minutes so the start-up preloads and all their failures finish. Each cache
 * singleton is then asked to show into an empty slot. Every show must return false,
 * IncomingCallAdCache must report no ad, and neither the slot nor the screen's ad_layout may gain
 * a child.
 */
package com.dralavia.fakecall.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.cc.promote.config.AdSettings;
import com.dralavia.fakecall.FakeCallActivity;
import com.dralavia.fakecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A screen tall enough that every cache preloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdCacheTest {

    @Test
    public void startUpPreloadsAndScreensShowNothingWhenNoNetworkHasAnAd() {
        // Every network in turn: AdMob twice, Mobvista, Facebook, then self-promotion (no apps).
        AdSettings.setNativeAdConfig(RuntimeEnvironment.getApplication(), "[\"a-h\",\"a-r\",\"m\",\"f-h\",\"s\"]");
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        // Start-up work, then every "no ad" answer, the Facebook time-outs (up to 15 s) included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        // The slot and the default content start empty, so a child count of zero afterwards means
        // no show call added a view.
        LinearLayout slot = new LinearLayout(main);
        LinearLayout defaultContent = new LinearLayout(main);
        assertFalse(CardAdCache.getInstance().showAd(main, slot));
        assertFalse(ResultCardCache.getInstance().show(main, slot));
        assertFalse(CallCardCache.getInstance().show(main, slot, defaultContent));
        assertFalse(ScheduleCardCache.getInstance().show(main, slot));
        assertFalse(NativeAdManager.getInstance().showCachedCard(main, slot, defaultContent));
        assertFalse(IncomingCallAdCache.getInstance().hasAd());
        assertEquals(0, slot.getChildCount());
        // The main screen's own ad area must stay empty as well.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ad_layout)).getChildCount());
    }
}
