/*
 * Loads one native ad, then downloads its icon and, if asked, its cover on background threads
 * before handing a FanAdData to the listener. load builds a FanNativeAd whose 15-second timeout
 * reaches the same onError path. On success, loadIcon either reports the result or chains into
 * loadCoverImage. A network failure, a non-200 answer, an undecodable image or a thrown Exception
 * or Error ends in notifyFailed. Download callbacks run on those worker threads, not the main
 * thread. release frees what a FanAdData holds.
 */
package com.cc.promote.fanads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cc.promote.utils.AdEventTracker;
import com.cc.promote.utils.BitmapScaler;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FanNativeLoader {
	
	/**
	 * Shared by both download threads; a later load call replaces it along with ad and loadCover.
	 */
	private LoadListener listener = null;
	private boolean loadCover;
	private FanNativeAd ad = null;
	
	public interface LoadListener {
		public void onLoaded(FanAdData data);
		public void onLoadFailed();
	}
	
	public void load(final Context ctx, String slotId, LoadListener l, boolean isLoadCover){
		this.listener = l;
		loadCover = isLoadCover;
		// FlagContextWrapper passes on the application context and makes any activity started
		// through it open in a new task.
		ad = new FanNativeAd(new FlagContextWrapper(ctx), slotId);
		ad.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Stops the pending timer so it cannot report a second failure after this one.
				FanNativeLoader.this.ad.cancelTimeout();
				
				notifyFailed();
				// Concatenating an empty string turns a null message into the text null.
				AdEventTracker.getInstance().trackLoadError(ctx, "Fan Native", error.getErrorMessage() + "");
			}
			
			@Override
			public void onAdLoaded(Ad _ad) {
				FanNativeLoader.this.ad.cancelTimeout();
				
				// Only the ad this loader requested is used; the response is still tracked as
				// loaded either way.
				if (_ad == FanNativeLoader.this.ad) {
					FanAdData data = new FanAdData();
					data.nativeAd = FanNativeLoader.this.ad;
					data.loadTime = System.currentTimeMillis();
					
					loadIcon(ctx, data);
				}
				else {
					notifyFailed();
				}
				AdEventTracker.getInstance().trackLoaded(ctx, "Fan Native");
			}
			
			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		ad.loadAd();
	}
	
	/**
	 * The lock only covers starting the thread; the download itself runs unsynchronized on the new
	 * one.
	 */
	private synchronized void loadIcon(final Context ctx, final FanAdData data) {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				NativeAd.Image image = data.nativeAd.getAdIcon();
				
				if (null != image) {
					InputStream is = null;
					try {
						URL url = new URL(image.getUrl());
						HttpURLConnection http = (HttpURLConnection)url.openConnection();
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
										// Runs on this worker thread, so the listener must switch
										// threads for UI work.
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
	
	private void loadCoverImage(final Context ctx, final FanAdData data) {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				if (null != data) {
					if (null != data.nativeAd) {
						NativeAd.Image cover = data.nativeAd.getAdCoverImage();
						
						if (null != cover) {
							InputStream is = null;
							try {
								URL url = new URL(cover.getUrl());
								HttpURLConnection http = (HttpURLConnection)url.openConnection();
								http.setConnectTimeout(10000);
								http.setReadTimeout(30000);
								http.setRequestMethod("GET");
								if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
									is = http.getInputStream();
									Bitmap bitmap = BitmapFactory.decodeStream(is);
									if (null != bitmap && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
										if (null != data) {
											// Scales both axes by screen width over image width,
											// e.g. a 540 px image on a 1080 px screen gives 2.0,
											// doubling both sides.
											float sx = (float)ctx.getResources().getDisplayMetrics().widthPixels / (float)bitmap.getWidth();
											data.cover = BitmapScaler.scaleBitmap(bitmap, sx, sx);
											// A null or recycled scaled bitmap, or no listener,
											// ends in notifyFailed.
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
	
	public void release(FanAdData data) {
		if (null != data) {
			if (null != data.nativeAd) {
				// A null listener also silences a still-pending timeout, whose task checks for
				// null before reporting.
				data.nativeAd.setAdListener(null);
				data.nativeAd.destroy();
				data.nativeAd = null;
			}
			// The isRecycled checks and nulling let the same data be released twice without error.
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
}
