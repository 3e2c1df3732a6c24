/*
 * Main three-tab screen (fake call, fake SMS, schedule) built on a ViewPager whose page index 0–2
 * drives every tab switch. onCreate inflates the layout, wires fragments and tabs, then posts
 * message 1 so that initAfterLaunch runs 100 ms later and starts ad caches, future-call alarms, a
 * default caller and widget updates. selectTab refreshes the ad of whichever tab is selected,
 * whether from page changes, resume or launch. onResume also applies one-shot AppUtils flags that
 * jump to a tab. The back key opens an exit dialog that either releases every ad cache and
 * finishes, or sends the task to the background.
 */
package com.dralavia.fakecall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cc.promote.AdInitializer;
import com.dralavia.fakecall.ads.CallCardCache;
import com.dralavia.fakecall.ads.CallPageFullScreenAd;
import com.dralavia.fakecall.ads.CardAdCache;
import com.dralavia.fakecall.ads.IncomingCallAdCache;
import com.dralavia.fakecall.ads.NativeAdManager;
import com.dralavia.fakecall.ads.ResultCardCache;
import com.dralavia.fakecall.ads.ScheduleCardCache;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.adapter.FragmentAdapter;
import com.dralavia.fakecall.fragment.ScheduleFragment;
import com.dralavia.fakecall.menu.MessageFragment;
import com.dralavia.fakecall.menu.NewCallFragment;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AdHelper;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.AutoStartHelper;
import com.dralavia.fakecall.util.CallAlarmHelper;
import com.dralavia.fakecall.util.CorruptFileDialog;
import com.dralavia.fakecall.util.FileUtils;
import com.dralavia.fakecall.util.RateUsHelper;
import com.dralavia.fakecall.widget.WidgetHelper;

import java.util.ArrayList;

public class FakeCallActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private final int defaultPage = 1;
    private Handler handler;
    private NewCallFragment newCallFragment;
    private MessageFragment messageFragment;
    private ScheduleFragment scheduleFragment;
    private RateUsHelper promoHelper;

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.trackScreen(this, "FakecallActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only message 1, sent from the end of onCreate, does any work; other what values fall
        // through.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        initAfterLaunch();
                        break;
                    default:
                        break;
                }
            }
        };
        // When inflation throws, the rest of setup is skipped, so viewPager and the fragments stay
        // null; onResume's null checks keep selectTab from touching them, and initAfterLaunch is
        // never scheduled.
        boolean error = false;
        try {
            setContentView(R.layout.fakecall_layout);
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            CorruptFileDialog dialog = new CorruptFileDialog(this);
            dialog.showDialog();
            AnalyticsHelper.trackException(this, "FakeCallActivity/onCreate", e, false);
        }
        if (!error) {
            Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
            mainToolbar.setTitle(getString(R.string.app_name));
            mainToolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
            setSupportActionBar(mainToolbar);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            // The indices 0, 1 and 2 match the list order below and the cases in selectTab and
            // onResume.
            newCallFragment = NewCallFragment.newInstance(0);
            messageFragment = MessageFragment.newInstance(1);
            scheduleFragment = ScheduleFragment.newInstance(2);

            ArrayList<Fragment> fragmentList = new ArrayList<>();
            fragmentList.add(newCallFragment);
            fragmentList.add(messageFragment);
            fragmentList.add(scheduleFragment);
            ArrayList<String> titleList = new ArrayList<>();
            titleList.add(getString(R.string.fake_call));
            titleList.add(getString(R.string.fake_sms));
            titleList.add(getString(R.string.fakecall_schedule_text));
            FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
            // With the limit equal to the page count (3), all fragments stay created, so selectTab
            // can call any of them directly whichever tab is showing.
            viewPager.setOffscreenPageLimit(titleList.size());
            viewPager.setAdapter(adapter);

            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(adapter);
            // This activity receives page selections and forwards them to selectTab.
            viewPager.addOnPageChangeListener(this);
            // This only warns; setup continues even when external storage is not mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(FakeCallActivity.this, getString(R.string.message), Toast.LENGTH_LONG)
                        .show();
            }
            AppUtils.init(this);
            if (handler != null) {
                // The 100 ms delay lets onCreate return and the lifecycle continue before the
                // heavier launch work runs.
                handler.sendEmptyMessageDelayed(1, 100);
            }

        }


    }

    /**
     * 选中 tab，未加载的加载，已加载的刷新。
     *
     * @param position 对应 {@link TabLayout}
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                // On the new-call tab the ad always refreshes, and on screens NativeAdManager does
                // not count as tall the ad layout is refreshed as well.
                newCallFragment.refreshAd();
                // 小屏幕需要如下处理：刷新广告
                if (!NativeAdManager.getInstance().isTallScreen(this)) {
                    newCallFragment.refreshAdLayout();
                }
                break;
            case 1:
                // 短信
                messageFragment.loadNativeAd();
                // The native ad is loaded on every selection of the SMS tab, but shown here only
                // when CallCardCache does not report a large screen.
                if (!CallCardCache.getInstance().isLargeScreen(this)) {
                    messageFragment.showAd();
                }
                break;
            case 2:
                // 计划
                scheduleFragment.refreshAd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        MobVistaAds.preload();

        if (viewPager != null) {
            // Refreshes the ad of whatever tab is showing on every return to this screen.
            selectTab(viewPager.getCurrentItem());
        }

        // Flags are checked in the order new call, message, schedule, and only the first true one
        // moves the pager; changing page fires onPageSelected, which refreshes that tab's ad.
        if (AppUtils.openNewCallTab) {
            if (viewPager != null && viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            }
        } else if (AppUtils.openMessageTab) {
            if (viewPager != null && viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1);
            }
        } else if (AppUtils.openScheduleTab) {
            if (viewPager != null && viewPager.getCurrentItem() != 2) {
                viewPager.setCurrentItem(2);
            }
        }
        // All three flags are cleared whether or not one was used, so each request applies to a
        // single resume.
        AppUtils.openNewCallTab = false;
        AppUtils.openMessageTab = false;
        AppUtils.openScheduleTab = false;

        // Created once and reused on later resumes; whether the prompt actually appears is left to
        // showRateUsIfNeeded.
        if (promoHelper == null) {
            promoHelper = new RateUsHelper();
        }
        promoHelper.showRateUsIfNeeded(this);
    }

    @Override
    public String getPageTitle() {
        return "FakeCall页面";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and never closes the screen directly; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showExitDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FakeCallActivity.this);
        builder.setMessage(getString(R.string.exit_app_tip));
        builder.setPositiveButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When any auto-start check applies, the activity is not finished and the
                        // task is only moved to the background.
                        if (canExitApp()) {
                            // Before finishing, the banner and each ad cache reached through
                            // getInstance are detached and released, and Glide's memory cache is
                            // cleared.
                            if (bannerAds != null) {
                                if (adLayout != null) {
                                    adLayout.removeAllViews();
                                }
                                bannerAds.destroy();
                            }
                            CardAdCache.getInstance().detachAdView();
                            CardAdCache.getInstance().destroy();
                            ResultCardCache.getInstance().detachView();
                            ResultCardCache.getInstance().release();
                            NativeAdManager.getInstance().recycleCurrentCard();
                            NativeAdManager.getInstance().destroy();
                            CallCardCache.getInstance().detachView();
                            CallCardCache.getInstance().release();
                            ScheduleCardCache.getInstance().detachView();
                            ScheduleCardCache.getInstance().release();
                            IncomingCallAdCache.getInstance().detachAdView();
                            IncomingCallAdCache.getInstance().destroy();
                            CallPageFullScreenAd.getInstance().release();
                            Glide.get(FakeCallActivity.this).clearMemory();

                            finish();
                        } else {
                            try {
                                // moveTaskToBack keeps this activity alive; any exception it
                                // throws is only printed.
                                moveTaskToBack(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(getString(R.string.lib_cancel), null);
        builder.show();
    }

    /**
     * Exits fully only when none of the AutoStartHelper checks apply.
     */
    private boolean canExitApp() {
        // The checks short-circuit in the order Huawei, Asus, Lenovo, Vivo, Xiaomi: the first one
        // that returns true stops the rest from running and blocks the full exit.
        return !AutoStartHelper.tryOpenHuaweiSettings(this)
                && !AutoStartHelper.tryOpenAsusSettings(this)
                && !AutoStartHelper.tryOpenLenovoSettings(this)
                && !AutoStartHelper.tryOpenVivoSettings(this)
                && !AutoStartHelper.tryOpenXiaomiSettings(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fires for swipes, tab taps and setCurrentItem alike, so every route to a tab refreshes
        // its ad.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 启动完成后的操作，延迟加载缓存
     */
    private void initAfterLaunch() {
        // Starts the promo download into the app image directory, subject to AdInitializer's own
        // due check; after that, alarms for saved future calls are scheduled and each ad cache
        // starts loading.
        AdInitializer.startDownloadIfDue(this, "http://promo.example/fakecall",
                FileUtils.getImageDirectory(this));
        CallAlarmHelper.scheduleFutureCalls(this);
        AdHelper.initAds(this);
        CardAdCache.getInstance().loadAd(this);
        ResultCardCache.getInstance().preload(this);
        IncomingCallAdCache.getInstance().loadAd(this);
        NativeAdManager.getInstance().preloadCurrent(this);
        CallCardCache.getInstance().preload(this);
        ScheduleCardCache.getInstance().preload(this);

        // Refreshes the first tab's ad now that the caches above have been asked to load.
        selectTab(0);
        // Seeds a default caller only when none is stored: a private-number name from resources
        // and a fixed number, enabled, serialized into AppSettings and saved.
        if (TextUtils.isEmpty(AppSettings.getInstance(this).getDefaultCallName())) {
            Call privateCall = new Call();
            privateCall.setName(getString(R.string.new_call_private_number_content));
            privateCall.setNumber("212-000-2668");
            privateCall.setEnabled(true);
            AppSettings.getInstance(this).setDefaultCall(privateCall.serialize());
            AppSettings.getInstance(this).save(this);
        }

        // Home-screen widgets are refreshed last, after the default call may have been set.
        WidgetHelper.updateWidgets(this);
    }
}
