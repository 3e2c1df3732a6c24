package com.cc.promote.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.facebook.ads.AdSize;

public class BitmapScaler {

	/**
	 * Returns a scaled copy; the source bitmap is left as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The Facebook banner size: 90 dp high on large and xlarge screens, 50 dp on all others.
	 */
	public static AdSize getBannerSize(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return AdSize.BANNER_HEIGHT_90;
		}
		return AdSize.BANNER_HEIGHT_50;
	}
}
