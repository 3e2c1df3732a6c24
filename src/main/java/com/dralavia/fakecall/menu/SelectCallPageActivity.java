/*
 * Shows a two-tab picker of incoming-call screen styles and opens on the tab that matches the
 * device maker. onCreate first detects a Samsung maker. It then builds both Ui lists from screen
 * size and ad availability, wraps each in a SelectUiFragment and wires them to a ViewPager and
 * TabLayout. A pending-tab-switch flag in AppSettings makes onCreate open the other tab; onResume
 * then clears the flag and slides to the maker's tab a second later. The lifecycle methods resume,
 * pause and destroy the shared incoming-call ad cache.
 */
package com.dralavia.fakecall.menu;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.ads.IncomingCallAdCache;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.adapter.FragmentAdapter;
import com.dralavia.fakecall.fragment.SelectUiFragment;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Ui;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;

import java.util.ArrayList;

public class SelectCallPageActivity extends BaseActivity {
	private ViewPager viewPager;
	/**
	 * Runs the delayed tab switch and the delayed start of the menu icon animation on the main
	 * thread.
	 */
	private Handler handler = new Handler() {};
	private final int defaultTabIndex = 1;
	/**
	 * Set in onCreate before either list is built, because both list builders and the tab choice
	 * read it.
	 */
	private boolean isSamsung;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_call_page);
		AnalyticsHelper.trackScreen(this, "选择来电界面");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.select_phone));
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		String manufacturer = Build.MANUFACTURER;
		// Concatenating with an empty string turns a null MANUFACTURER into the text null, so trim
		// cannot throw; the match ignores case, so Samsung and SAMSUNG both count.
		if (("" + manufacturer).trim().equalsIgnoreCase("samsung")) {
			isSamsung = true;
		}
		ArrayList<Ui> androidList = buildAndroidUiList();
		ArrayList<Ui> samsungList = buildSamsungUiList();

		// The first argument is the tab position: 0 for the Android tab, 1 for the Samsung tab.
		// The setCurrentItem calls below depend on that order.
		SelectUiFragment androidFragment = SelectUiFragment.newInstance(0, androidList);
		SelectUiFragment samsungFragment = SelectUiFragment.newInstance(1, samsungList);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(androidFragment);
		fragments.add(samsungFragment);
		ArrayList<String> titles = new ArrayList<String>();
		// Titles carry the list sizes, negative-id entries included, so a 14-entry list shows as
		// Android (14).
		titles.add("Android (" + androidList.size() + ")");
		titles.add("Samsung (" + samsungList.size() + ")");
		FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
		// With the limit equal to the tab count, both fragments stay alive, and switching tabs
		// does not rebuild them.
		viewPager.setOffscreenPageLimit(titles.size());
		viewPager.setAdapter(fragmentAdapter);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

		// A pending switch opens the tab opposite the maker's own. onResume, which runs after
		// this, clears the flag and moves to the maker's tab, so the user sees the pager slide
		// across.
		if (isSamsung) {
			if (AppSettings.getInstance(this).isPendingTabSwitch()) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(1);
			}
		} else {
			if (AppSettings.getInstance(this).isPendingTabSwitch()) {
				viewPager.setCurrentItem(1);
			} else {
				viewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	public void onResume() {
		// The ad cache resumes before the base resume, and onPause mirrors this by pausing it
		// before the base pause.
		IncomingCallAdCache.getInstance().resume();
		super.onResume();
		MobVistaAds.preload();
		// The flag is cleared and saved before the delayed switch, so a later onCreate, for
		// example after a rotation, opens directly on the maker's tab.
		if (AppSettings.getInstance(this).isPendingTabSwitch()) {
			AppSettings.getInstance(this).setPendingTabSwitch(false);
			AppSettings.getInstance(this).save(this);
			// After 1000 ms the pager moves to tab 1 on Samsung devices and to tab 0 elsewhere.
			// That is the same tab onCreate picks when no switch is pending.
			handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isSamsung) {
											viewPager.setCurrentItem(1);
										} else {
											viewPager.setCurrentItem(0);
										}
									}
								},
					1000);
		}
	}

	@Override
	public void onPause() {
		IncomingCallAdCache.getInstance().pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Frees Glide's in-memory image cache, tears down the current ad, then asks the cache to
		// load the next ad for a later visit.
		Glide.get(this).clearMemory();
		IncomingCallAdCache.getInstance().destroy();
		IncomingCallAdCache.getInstance().preloadNextAd(this);
		super.onDestroy();
	}

	/**
	 * Builds the Android tab's entries in display order. Each Ui takes an id and a preview
	 * drawable, except the two negative-id entries, which repeat their id as the second value.
	 * Height decides many entries: at 800, ids 29, 26, 31 and 25 are added, but 30 is left out
	 * because it needs a height above 800.
	 */
	private ArrayList<Ui> buildAndroidUiList() {
		ArrayList<Ui> list = new ArrayList<Ui>();
		list.add(new Ui(-1000, -1000));
		list.add(new Ui(27, R.drawable.coming_call_70));
		if (AppUtils.getScreenHeight(this) > 480) {
			list.add(new Ui(29, R.drawable.coming_call_huawei));
		} else {
			list.add(new Ui(26, R.drawable.coming_call_60));
		}
		// When added, the -1001 entry lands fourth, after -1000, 27 and either 29 or 26. It is
		// added only on non-Samsung devices.
		if (IncomingCallAdCache.getInstance().hasAd() && !isSamsung) {
			list.add(new Ui(-1001, -1001));
		}
		if (AppUtils.getScreenHeight(this) > 480) {
			list.add(new Ui(26, R.drawable.coming_call_60));
		}

		if (AppUtils.getScreenHeight(this) > 800) {
			list.add(new Ui(30, R.drawable.coming_call_asus));
		}
		if (AppUtils.getScreenHeight(this) > 480) {
			list.add(new Ui(31, R.drawable.coming_call_xiaomi_60));
		}

		list.add(new Ui(22, R.drawable.coming_call_moto_g));
		list.add(new Ui(16, R.drawable.coming_call_google_nexuc5));
		list.add(new Ui(20, R.drawable.coming_call_sony_l36h));
		list.add(new Ui(10, R.drawable.coming_call_sony));
		list.add(new Ui(11, R.drawable.coming_call_41));
		list.add(new Ui(17, R.drawable.coming_call_lg_g2));

		// Ids 13 and 15 need one of these exact width and height pairs: 720 by 1280 gets both,
		// while 768 by 1280 gets neither.
		if ((AppUtils.getScreenWidth(this) == 540 && AppUtils.getScreenHeight(this) == 960)
				|| (AppUtils.getScreenWidth(this) == 720 && AppUtils.getScreenHeight(this) == 1280)
				|| (AppUtils.getScreenWidth(this) == 720 && AppUtils.getScreenHeight(this) == 1184)
				|| (AppUtils.getScreenWidth(this) == 1080 && AppUtils.getScreenHeight(this) == 1920)
				|| (AppUtils.getScreenWidth(this) == 1080 && AppUtils.getScreenHeight(this) == 1776)) {
			list.add(new Ui(13, R.drawable.coming_call_htc_one));
			list.add(new Ui(15, R.drawable.coming_call_htc_one_x));
		}

		list.add(new Ui(4, R.drawable.coming_call_htc));
		if (AppUtils.getScreenHeight(this) >= 800) {
			list.add(new Ui(25, R.drawable.coming_call_xiaomi));
		}

		list.add(new Ui(3, R.drawable.coming_call_40));
		list.add(new Ui(9, R.drawable.coming_call_23));
		list.add(new Ui(2, R.drawable.coming_call_22));
		return list;
	}

	/**
	 * Builds the Samsung tab the same way. The -1001 entry goes here instead when the maker is
	 * Samsung, so the ad check and isSamsung together put it in at most one list.
	 */
	private ArrayList<Ui> buildSamsungUiList() {
		ArrayList<Ui> list = new ArrayList<Ui>();
		if (AppUtils.getScreenHeight(this) > 480) {
			list.add(new Ui(32, R.drawable.coming_call_gs7));
			list.add(new Ui(28, R.drawable.coming_call_note5));
		}
		list.add(new Ui(24, R.drawable.coming_call_gs6));
		list.add(new Ui(23, R.drawable.coming_call_note4));

		if (IncomingCallAdCache.getInstance().hasAd() && isSamsung) {
			list.add(new Ui(-1001, -1001));
		}

		list.add(new Ui(21, R.drawable.coming_call_gs5));
		if (AppUtils.getScreenHeight(this) > 800) {
			list.add(new Ui(14, R.drawable.coming_call_note3));
			list.add(new Ui(12, R.drawable.coming_call_gs4));
		}

		// Id 8 needs 720 by 1280 pixels and a density of exactly 2.0.
		if ((AppUtils.getScreenWidth(this) == 720 && AppUtils.getScreenHeight(this) == 1280) && AppUtils.getDensity(this) == 2.0f) {
			list.add(new Ui(8, R.drawable.coming_call_note));
		}

		list.add(new Ui(7, R.drawable.coming_call_gs3));
		list.add(new Ui(18, R.drawable.coming_call_samsung_40x));
		list.add(new Ui(6, R.drawable.coming_call_samsung_new));
		list.add(new Ui(5, R.drawable.coming_call_samsung_old));
		list.add(new Ui(19, R.drawable.coming_call_samsung_5360));
		return list;
	}

	@Override
	public String getPageTitle() {
		return "选择来电页面";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 is the item created in onCreateOptionsMenu. Returning true reports every item as
		// handled, even an unknown one.
		switch (item.getItemId()) {
			case 1:
				MobVistaAds.startWall(this);
				AnalyticsHelper.trackEvent(this, "更多设置页面", "点击灯塔", "");
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(0, 1, 0, "");
		menuItem.setIcon(R.drawable.light_house);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		// The cast requires light_house to be an animation-list drawable. setOneShot(false) makes
		// it loop, and the handler starts it 500 ms later.
		final AnimationDrawable drawable = (AnimationDrawable) menuItem.getIcon();
		drawable.setOneShot(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (drawable != null) {
					drawable.start();
				}
			}
		}, 500);
		return super.onCreateOptionsMenu(menu);
	}
}
