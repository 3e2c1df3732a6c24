package com.cc.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.service.DownloadService;
import com.cc.promote.settings.PromoSettings;

public class AdInitializer {
	public static void startDownloadIfDue(Context context, String configUrl, String imageFolder) {
		PromoSettings.setConfigUrl(context, configUrl);
		PromoSettings.setImageFolder(context, imageFolder);
		long nextCheckTime = PromoSettings.getNextCheckTime(context);
		long now = System.currentTimeMillis();
		// Both settings are saved first. The service starts whenever the clock is past the stored
		// check time, so it skips only when that time is now or later.
		if (now - nextCheckTime > 0) {
			Intent downloadService = new Intent(context, DownloadService.class);
			context.startService(downloadService);
		}
	}
}
