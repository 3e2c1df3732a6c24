/*
 * Bundles a loaded native ad with its downloaded icon, cover and load time.
 */
package com.cc.promote.fanads;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

public class FanAdData {
	
	public NativeAd nativeAd;
	public Bitmap icon;
	public Bitmap cover;
	//添加一个时间戳，标记广告被加载到内存的时间
	/**
	 * System.currentTimeMillis()
	 */
	public long loadTime;
}
