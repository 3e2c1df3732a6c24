package com.cc.promote.data;

import android.content.Context;

import com.cc.promote.settings.PromoSettings;

/**
 * Click records of the promoted apps; the same records PromoSettings keeps.
 */
public class AdSettings {

	public static boolean hasClicked(Context context, String packageName, int type) {
		return PromoSettings.isAppClicked(context, packageName, type);
	}

	public static void saveClicked(Context context, String packageName, int type) {
		PromoSettings.recordAppClick(context, packageName, type);
	}
}
