/*
 * Loads one Mobvista native campaign, then downloads its icon and, if asked, its cover image on
 * background threads before handing a NativeAdData to the listener. load requests a single ad;
 * onAdLoaded takes the first campaign and keeps the handler in the data so release can free it.
 * loadIcon either reports the result or chains into loadCoverImage, and each failed step,
 * including a thrown Exception or Error, ends in notifyFailed. No timer is set here. preload asks
 * the SDK to fetch one ad for a slot ahead of time without images.
 */
package com.cc.promote.nativead2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cc.promote.utils.AdEventTracker;
import com.cc.promote.utils.BitmapScaler;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobvistaAdLoader {

	/**
	 * Read by both download threads; each load call replaces it along with loadCover and
	 * nativeHandler.
	 */
	private LoadListener listener;
	private boolean loadCover;
	private MvNativeHandler nativeHandler;
	
	public interface LoadListener {
		public void onLoaded(NativeAdData data);
		public void onLoadFailed();
	}
	
	public void load(final Context ctx, LoadListener l, String slotId, boolean isLoadCover) {
		listener = l;
		loadCover = isLoadCover;
		Map<String, Object> properties = MvNativeHandler.getNativeProperties(slotId);
		// Asks for a single ad, matching the use of only the first campaign.
		properties.put("ad_num", 1);
		nativeHandler = new MvNativeHandler(properties, ctx.getApplicationContext());
		nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {			
			@Override
			public void onAdLoaded(List<Campaign> campaigns, int template) {
				if (null != campaigns && campaigns.size() > 0) {
					final Campaign campaign = campaigns.get(0);
					final NativeAdData data = new NativeAdData();
					data.campaign = campaign;
					// The handler travels with the data so release can detach and free it.
					data.handler = nativeHandler;

					loadIcon(ctx, data);
				}
				else {
					notifyFailed();
				}
				// Tracked as loaded even when the list was empty.
				AdEventTracker.getInstance().trackLoaded(ctx, "Mobvista Native");
			}
			
			@Override
			public void onAdFramesLoaded(List<Frame> frames) {
				
			}
			
			@Override
			public void onAdLoadError(String message) {
				// The SDK's message goes only to the tracker; the listener learns just that the
				// load failed.
				notifyFailed();
				AdEventTracker.getInstance().trackLoadError(ctx, "Mobvista Native", "onAdLoadError " + message);
			}

			@Override
			public void onAdClick(Campaign campaign) {
				
			}
		});

		nativeHandler.load();
	}
	
	/**
	 * The lock only covers starting the thread; the download runs unsynchronized on the new one.
	 */
	private synchronized void loadIcon(final Context ctx, final NativeAdData data) {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				if (null != data.campaign) {
					InputStream is = null;
					try {
						URL url = new URL(data.campaign.getIconUrl());
						HttpURLConnection http = (HttpURLConnection)url.openConnection();
						// Waits up to 10 s to connect and 30 s on reads; a non-200 answer fails.
						http.setConnectTimeout(10000);
						http.setReadTimeout(30000);
						http.setRequestMethod("GET");
						if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = http.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							if (null != bitmap && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
								
								data.icon = bitmap;
								//加载大图
								if (loadCover) {
									loadCoverImage(ctx, data);
								}
								else {
									if (null != listener) {
										// Called on this worker thread, so UI work needs a switch
										// to the main thread.
										listener.onLoaded(data);
									}
									else {
										notifyFailed();
									}
								}
								Log.e("Ads", "native icon bitmap load success");
							}
							else {
								notifyFailed();
							}
						}
						else {
							notifyFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						notifyFailed();
					}
					catch(Error e) {
						e.printStackTrace();
						notifyFailed();
					}
					finally {
						if (null != is) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else {
					notifyFailed();
				}
			}
		}).start();
	}
	
	private void loadCoverImage(final Context ctx, final NativeAdData data) {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				if (null != data) {
					if (null != data.campaign) {
						InputStream is = null;
						try {
							URL url = new URL(data.campaign.getImageUrl());
							HttpURLConnection http = (HttpURLConnection)url.openConnection();
							http.setConnectTimeout(10000);
							http.setReadTimeout(30000);
							http.setRequestMethod("GET");
							if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
								is = http.getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								if (null != bitmap && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
									if (null != data) {
										// Scales both axes by screen width over image width, e.g.
										// a 720 px image on a 1440 px screen gives 2.0.
										float sx = (float)ctx.getResources().getDisplayMetrics().widthPixels / (float)bitmap.getWidth();
										data.cover = BitmapScaler.scaleBitmap(bitmap, sx, sx);
										// A null or recycled scaled bitmap, or no listener, ends
										// in notifyFailed.
										if (null != data.cover && !data.cover.isRecycled() && null != listener) {
											listener.onLoaded(data);
											Log.e("Ads", "native cover bitmap load success");
										}
										else {
											notifyFailed();
										}
									}
									else {
										notifyFailed();
									}
								}
								else {
									notifyFailed();
								}
							}
							else {
								notifyFailed();
							}
						} catch (Exception e) {
							e.printStackTrace();
							notifyFailed();
						}
						catch(Error e) {
							e.printStackTrace();
							notifyFailed();
						}
						finally {
							if (null != is) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					else {
						notifyFailed();
					}
				}
				else {
					notifyFailed();
				}
			}
		}).start();
	}
	
	private void notifyFailed() {
		if (null != listener) {
			listener.onLoadFailed();
		}
	}
	
	public void release(NativeAdData data) {
		if (null != data) {
			if (null != data.handler) {
				// The listener is detached before the handler is released, and the field is nulled
				// so a second release skips it.
				data.handler.setAdListener(null);
				data.handler.release();
				data.handler = null;
			}
			// The isRecycled checks and nulling let a second release pass without error.
			if (null != data.icon && !data.icon.isRecycled()) {
				data.icon.recycle();
				data.icon = null;
			}
			if (null != data.cover && !data.cover.isRecycled()) {
				data.cover.recycle();
				data.cover = null;
			}
		}
	}
	
	public static void preload(String slotId) {
		MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
		Map<String, Object> preloadMap = new HashMap<String, Object>();
		// Preloads one ad for the slot without its images.
		preloadMap.put("layout_type", 0);
		preloadMap.put("unit_id", slotId);
        preloadMap.put("isPreloadImg", false);  
        preloadMap.put("ad_num", 1);
		sdk.preload(preloadMap);
	}
}
