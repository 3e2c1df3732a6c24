/*
 * Common parent for the app's screens. onCreate sets the shared static currentLocale from the
 * stored language index and takes the CallRepository singleton. Every onResume rebuilds the banner
 * ad inside R.id.ad_layout when the layout has one. Subclasses must supply getPageTitle, which
 * labels banner-failure events. They may also reach bannerAds and adLayout to tear the banner down
 * themselves.
 */
package com.dralavia.fakecall;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.cc.promote.BannerAds;
import com.cc.promote.banner.BannerAdListener;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.util.AdHelper;
import com.dralavia.fakecall.util.AppUtils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so all screens share one value, and each onCreate overwrites it.
     */
    public static Locale currentLocale;
    protected BannerAds bannerAds;
    protected LinearLayout adLayout;

    protected CallRepository callRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentLocale = AppUtils.resolveLocale(this, AppUtils.getLanguageIndex(this));
        if (callRepository == null) {
            callRepository = CallRepository.getInstance();
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume() and builds a new BannerAds on every resume, in place of
        // the previous one. A layout without R.id.ad_layout gets no banner.
        loadBannerAd();
        super.onResume();
        if (callRepository == null) {
            callRepository = CallRepository.getInstance();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loadBannerAd() {
        adLayout = (LinearLayout) (findViewById(R.id.ad_layout));
        if (adLayout != null) {
            // The old banner is destroyed before a new one replaces it, so at most one banner per
            // screen stays loaded.
            if (bannerAds != null) {
                bannerAds.destroy();
            }
            bannerAds = new BannerAds();
            bannerAds.load
                    (this, AdHelper.bannerPlacement, adLayout, new BannerAdListener() {
                        @Override
                        public void onAdShown(BannerAds.BANNER_AD_TYPE banner_ad_type) {
                        }

                        @Override
                        public void onAdFailed(BannerAds.BANNER_AD_TYPE bannerAdType) {
                            // Failures are logged with the ad type, category "Banner", action
                            // "click" and the subclass's page title; a shown ad logs nothing.
                            AdHelper.logAdEvent(BaseActivity.this, bannerAdType.toString(), "Banner", "click", getPageTitle());
                        }
                    });
        }

    }

    /**
     * The returned text serves here only as a label in ad event logging.
     */
    public abstract String getPageTitle();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        }
        super.onConfigurationChanged(newConfig);
    }

}
