package com.cc.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.service.DownloadService;
import com.cc.promote.settings.PromoSettings;

public class AdInitializer {
	public static void startDownloadIfDue(Context context, String prefix, String packageNamePrefix) {
		PromoSettings.setPrefix(context, prefix);
		PromoSettings.setPackageNamePrefix(context, packageNamePrefix);
		long lastCheckTime = PromoSettings.getLastCheckTime(context);
		long now = System.currentTimeMillis();
		// Both prefixes are saved first. The service starts whenever the clock is past the stored
		// check time, so it skips only when that time is now or later.
		if (now - lastCheckTime > 0) {
			Intent downloadService = new Intent(context, DownloadService.class);
			context.startService(downloadService);
		}
	}
}
