/*
 * Shows one promoted app as a native ad. The ad list is a JSON array of apps, which is filtered
 * and picked from at random. The app's text is bound into a NativeAdViewHolder at once, while its
 * icon and cover are decoded from local files on a background thread and then posted back to the
 * UI thread. The decoded bitmaps live in two fields shared by the decode thread, the UI callback
 * and release(). A click on the ad's root view goes to the listener and is recorded with
 * AdSettings.saveClicked under the same key 1 that pickRandomAd passes to hasClicked.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.promote.data.AdSettings;
import com.cc.promote.model.AppInfo;
import com.cc.promote.nativead.NativeAdViewHolder;
import com.cc.promote.utils.AdEventTracker;
import com.cc.promote.utils.AppInstallChecker;
import com.cc.promote.utils.BitmapScaler;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdLoader {
	
	/**
	 * Written by the decode thread and read on the UI thread. Freed by release() or by the failure
	 * path, and replaced on every later showAd call.
	 */
	private Bitmap iconBitmap = null;
	private Bitmap coverBitmap = null;
	
	/**
	 * Returns null when no entry qualifies or adList is not a JSON array. If a later element is
	 * not an object, the entries kept before it still count. Example: with three entries, one
	 * installed and one with an empty app_cover, the list holds one app, and that app is always
	 * returned.
	 */
	public AppInfo pickRandomAd(Context context, String adList){
		ArrayList<AppInfo> packageList = new ArrayList<AppInfo>();
		try {

			//chia chuoi
			JSONArray arrayApp = new JSONArray(adList);
			for (int i = 0; i < arrayApp.length(); i++) {
				JSONObject objApp = arrayApp.getJSONObject(i);
				String packageName = objApp.optString("package", "");

				// Skips apps already installed and packages whose click was stored under key 1. An
				// entry with no "package" is checked as the empty string.
				if (!AppInstallChecker.getInstance().isAppInstalled(context, packageName) && !AdSettings.hasClicked(context, packageName, 1)) {
					AppInfo appInfo = new AppInfo();
					appInfo.packageName = packageName;
					appInfo.marketUrl = objApp.optString("market_url", "");
					appInfo.appName = objApp.optString("app_name", "");
					appInfo.appDescription = objApp.optString("app_des", "");
					appInfo.iconPath = objApp.optString("app_icon", "");
					appInfo.action = objApp.optString("action", "");
					appInfo.coverPath = objApp.optString("app_cover", ""); 
					
					// A cover is required because showAd posts images only after both the icon and
					// the cover decode.
					if (!(appInfo.coverPath).equals("")) {	
						packageList.add(appInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AppInfo selectedApp = null;

		//random ra 1 app trong số được chia
		if (packageList.size() > 0) {
			Random random = new Random();
			// nextInt(size) gives 0 to size-1 with equal chance, so each qualifying app is equally
			// likely.
			selectedApp = packageList.get(random.nextInt(packageList.size()));
		}

		return selectedApp;
	}

	public static interface NativeAdListener{

		public void onAdClicked(AppInfo appInfo);

	}

	private NativeAdListener listener;
	public void setListener(NativeAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing if holder is null or adList is empty. adList must not be null, because this
	 * check runs outside the try block.
	 */
	public void showAd(final Activity activity, String adList, ViewGroup parentView, final NativeAdViewHolder holder ) {

		if (holder == null) {
			return;
		}

		if (adList.equals("")) {
			return;
		}

		try {

			final AppInfo info = pickRandomAd(activity, adList);

			if (info != null) {

				//update info
				TextView titleView = holder.getTitleView();
				// An empty name hides the view; otherwise Html.fromHtml renders any markup in the
				// name.
				if((info.appName).equals("")) {
					titleView.setVisibility(View.GONE);
				}else{
					titleView.setText(Html.fromHtml(info.appName));
				}

				TextView descView = holder.getDescView();
				if((info.appDescription).equals("")) {
					descView.setVisibility(View.GONE);
				}else{
					descView.setText(Html.fromHtml(info.appDescription));
				}
				
				// The call-to-action text is set even when it is empty.
				holder.getActionButton().setText(info.action);//cta 

				// The loading view is optional. This class only ever makes it visible.
				View loadingView = holder.getLoadingView();
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				
				//gen bitmap 
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							final File iconFile = new File(info.iconPath);	
							final File coverFile = new File(info.coverPath);
							// If either file is missing, nothing is posted, so the holder keeps
							// its text-only state.
							if (iconFile.exists() && coverFile.exists()) {
								iconBitmap = BitmapFactory.decodeFile(info.iconPath);
								coverBitmap = BitmapFactory.decodeFile(info.coverPath);
								
								if (iconBitmap != null && !iconBitmap.isRecycled() && coverBitmap != null && !coverBitmap.isRecycled()) {

									// scale the cover to the screen width
									float scale = (float)activity.getResources().getDisplayMetrics().widthPixels / (float)coverBitmap.getWidth();
									coverBitmap = BitmapScaler.scaleBitmap(coverBitmap,
											scale, scale);

									if (coverBitmap != null && !coverBitmap.isRecycled()) {

										// Views may only be touched on the UI thread.
										// onBindComplete runs only after both images are set.
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try {
													holder.getIconView().setImageBitmap(iconBitmap);
													holder.getCoverView().setImageBitmap(coverBitmap);
													holder.onBindComplete();
												}catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
								
							}
						} catch (Exception e) {
							// This also handles Errors such as OutOfMemoryError while decoding,
							// and frees whatever bitmaps were already decoded.
							e.printStackTrace();
							if (iconBitmap != null && !iconBitmap.isRecycled()) {
								iconBitmap.recycle();
								iconBitmap = null;
							}

							if (coverBitmap != null && !coverBitmap.isRecycled()) {
								coverBitmap.recycle();
								coverBitmap = null;
							}
						}catch (Error e) {
							e.printStackTrace();
							if (iconBitmap != null && !iconBitmap.isRecycled()) {
								iconBitmap.recycle();
								iconBitmap = null;
							}

							if (coverBitmap != null && !coverBitmap.isRecycled()) {
								coverBitmap.recycle();
								coverBitmap = null;
							}
						}
					}
				}).start();

				//set sự kiện
				holder.getRootView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Click tracking and the saved click happen only when a listener is set.
						if (listener != null) {
							listener.onAdClicked(info);
							
							if (info != null) {
								//tracking click
								AdEventTracker.getInstance().trackClick(activity, info.packageName, "native 推广");
								AdSettings.saveClicked(activity, info.packageName, 1);
							}
						}
					}
				});

				// Clearing the parent first leaves exactly one ad in it. The content is made
				// visible right away while the images are still loading.
				parentView.removeAllViews();
				parentView.addView(holder.getRootView());
				holder.getContentView().setVisibility(View.VISIBLE);
				
				 //tracking
				AdEventTracker.getInstance().trackImpression(activity,
						info.packageName, "native推广");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recycles the icon and the cover. Call it only once no view still draws them, because a
	 * recycled bitmap cannot be drawn.
	 */
	public void release(){
		// Setting the fields to null makes repeated calls do nothing.
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

}
