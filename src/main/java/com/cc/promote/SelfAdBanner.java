/*
 * Builds a one-row self-promotion banner for an app chosen at random from a JSON list, skipping
 * apps that are installed or already clicked. showBanner() inflates the layout, sizes it with
 * getBannerHeight(), decodes the icon on a background thread and adds the view to the given
 * container. A tap goes to the listener from setListener() and is then tracked and recorded, which
 * drops that app from later picks. recycleBitmap() frees the most recently decoded icon.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.model.AppInfo;
import com.cc.promote.settings.PromoSettings;
import com.cc.promote.utils.AdEventTracker;
import com.cc.promote.utils.AppInstallChecker;
import com.cc.promote.view.AdImageView;
import com.dralavia.fakecall.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfAdBanner {
	/**
	 * Receives the chosen app on tap; without a listener, taps are neither tracked nor recorded.
	 */
	public interface OnBannerClickListener {
		public void onBannerClick(AppInfo appInfo);
	}

	/**
	 * Written by the icon thread and read on the UI thread; it holds only the latest decode.
	 */
	private Bitmap bannerBitmap = null;
	private OnBannerClickListener listener;

	/**
	 * 根据传入的信息选择要进行推广的应用
	 * */

	public AppInfo pickRandomApp(Context context, String bannerApps) {
		// Each entry must be a JSON object. A malformed entry stops parsing, but apps read before
		// it can still be picked, and missing keys become empty strings. Example: of three
		// entries, one installed and one already clicked, only one candidate is left, so it is
		// always returned; with no candidates the result is null.
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		try {
			JSONArray appArray = new JSONArray(bannerApps);
			for (int i = 0; i < appArray.length(); i++) {
				JSONObject appObject = appArray.getJSONObject(i);
				// 开始设置值
				String packageName = appObject.optString("package", "");
				// The 1 passed here matches the one recordAppClick() receives after a banner tap.
				if (!AppInstallChecker.getInstance().isAppInstalled(context, packageName) && !PromoSettings.isAppClicked(context, packageName, 1)) {
					AppInfo app = new AppInfo();
					app.packageName = packageName;
					app.marketUrl = appObject.optString("market_url", "");
					app.appName = appObject.optString("app_name", "");
					app.appDescription = appObject.optString("app_des", "");
					app.iconPath = appObject.optString("app_icon", "");
					app.action = appObject.optString("action", "");
					app.coverPath = appObject.optString("app_cover", "");
					// 没有安装的应用才能够被选中
					apps.add(app);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (apps.size() > 0) {
			Random random = new Random();
			return apps.get(random.nextInt(apps.size()));
		} else {
			return null;
		}
	}

	public void setListener(OnBannerClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns early when the container is null or bannerApps is empty; bannerApps itself must not
	 * be null. Any Exception or Error while building the banner is printed.
	 */
	public void showBanner(final Activity activity, String bannerApps, ViewGroup bannerContainer) {
		// 选取要推广的应用，装载数据信息，生成视图并显示
		if (bannerContainer == null || bannerApps.equals("")) {
			return;
		}
		try {
			final AppInfo appInfo = pickRandomApp(activity, bannerApps);
			if (appInfo != null) {
				// 生成视图
				View bannerView = LayoutInflater.from(activity).inflate(R.layout.selfad_layout, null);
				// Height in pixels, rounded to the nearest whole pixel: on a phone at density
				// 2.625, 50 × 2.625 = 131.25, plus 0.5 gives 131. The icon becomes a square of the
				// same side.
				int adHeight = (int) (this.getBannerHeight(activity) + 0.5f);
				LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight);
				bannerView.setLayoutParams(bannerParams);
				final AdImageView iconView = (AdImageView) bannerView.findViewById(R.id.icon);
				RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
				iconParams.height = adHeight;
				iconParams.width = adHeight;
				iconView.setLayoutParams(iconParams);
				TextView titleView = (TextView) bannerView.findViewById(R.id.title);
				if (appInfo.appName.equals("")) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setText(Html.fromHtml(appInfo.appName));
				}
				TextView urlView = (TextView) bannerView.findViewById(R.id.url);
				if (appInfo.appDescription.equals("")) {
					urlView.setVisibility(View.GONE);
				} else {
					urlView.setText(Html.fromHtml(appInfo.appDescription));
				}

				TextView clickView = (TextView) bannerView.findViewById(R.id.btn_click);
				clickView.setText(appInfo.action);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// iconPath is read as a local file path and decoded off the UI thread.
							// If decoding yields null, the icon keeps its layout default.
							bannerBitmap = BitmapFactory.decodeFile(appInfo.iconPath);
							if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											iconView.setImageBitmap(bannerBitmap);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				}).start();
				bannerContainer.addView(bannerView);

				// Tracking and recording happen only when a listener is set; the recorded click
				// leaves this app out of later pickRandomApp() results.
				bannerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onBannerClick(appInfo);
							if (appInfo != null) {
								AdEventTracker.getInstance().trackClick(activity, appInfo.packageName, "banner推广");
								PromoSettings.recordAppClick(activity, appInfo.packageName, 1);
							}
						}
					}
				});
				// One impression is counted per banner added, right after it goes into the
				// container.
				AdEventTracker.getInstance().trackImpression(activity, appInfo.packageName, "banner推广");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the latest decoded icon is freed; bitmaps from earlier showBanner() calls are no longer
	 * referenced here.
	 */
	public void recycleBitmap() {
		if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
			bannerBitmap.recycle();
			bannerBitmap = null;
		}
	}

	/**
	 * Large and xlarge screen layouts count as tablets and get 90 dp, others 50 dp, converted with
	 * the display density; for example, 90 × 1.5 = 135.0 px on a tablet.
	 */
	public float getBannerHeight(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean isTabletDevice = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (isTabletDevice) {
			return 90 * context.getResources().getDisplayMetrics().density;
		} else {
			return 50 * context.getResources().getDisplayMetrics().density;
		}
	}
}
