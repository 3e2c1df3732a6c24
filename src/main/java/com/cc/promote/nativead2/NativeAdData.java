/*
 * Bundles one campaign with its icon, cover and the handler needed to release it.
 */
package com.cc.promote.nativead2;

import android.graphics.Bitmap;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

public class NativeAdData {
	public Campaign campaign;
	public Bitmap icon;
	public Bitmap cover;
	public MvNativeHandler handler;
}
