/*
 * Singleton holding interstitial limits parsed from the stored ad-config JSON, plus a per-day show
 * count kept in shared preferences. The getters parse the config lazily while a value is still -1.
 * incrementShowCount and getShowCount share a JSON record of a yyyy-MM-dd day and a count, so a
 * record from an earlier day reads as zero and restarts at one.
 */
package com.cc.promote.interstitial;

import android.content.Context;

import com.cc.promote.settings.AdSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class InterstitialAdConfig {

	/**
	 * -1 marks a value not yet loaded; a config that fails to parse leaves the values at -1, so
	 * the getters retry on each call and return -1.
	 */
	private int adType = -1;
	private int maxCount = -1;
	private int updateInterval = -1;
	private static InterstitialAdConfig instance = null;
	
	public static synchronized InterstitialAdConfig getInstance() {
		if (instance == null) {
			instance = new InterstitialAdConfig();
		}
		return instance;
	}
	
	public int getMaxCount(Context ctx) {
		if (maxCount == -1) {
			loadConfig(ctx);
		}
		return maxCount;
	}
	
	public int getUpdateInterval(Context ctx) {
		if (updateInterval == -1) {
			loadConfig(ctx);
		}
		return updateInterval;
	}
	
	public void loadConfig(Context ctx) {
		String data = AdSettings.getAdConfig(ctx);
		// With no stored config, no daily cap and no minimum gap apply.
		if (null == data || data.equals("")) {
			adType = 0;
			maxCount = Integer.MAX_VALUE;
			updateInterval = 0;
		}
		else {
			try {
				JSONObject config = new JSONObject(data);
				adType = config.optInt("interstitialad_type", 0);
				maxCount = config.optInt("interstitialad_count", Integer.MAX_VALUE);
				updateInterval = config.optInt("interstitialad_update_interval", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public long getLastShowTime(Context ctx) {
		return AdSettings.getPreferences(ctx).getLong("last_interstitial_ad_show_time", 0);
	}
	
	public void saveLastShowTime(Context ctx) {
		// commit writes synchronously, so the time is stored before this returns.
		AdSettings.getPreferences(ctx).edit().putLong("last_interstitial_ad_show_time", System.currentTimeMillis()).commit();
	}
	
	public void incrementShowCount(Context ctx) {
		JSONObject obj = new JSONObject();
		String data = AdSettings.getPreferences(ctx).getString("interstitialad_show_count", "");
		try {
			if (!data.equals("")) {
				JSONObject _data = new JSONObject(data);
				// Today's record is incremented; one from another day restarts, e.g. a stored
				// count of 4 from an earlier day becomes 1.
				if (_data.getString("time").equals(formatDate(getTodayStartMillis()))) {
					obj.put("time", _data.getString("time"));
					obj.put("count", _data.getInt("count") + 1);
				}
				else {
					obj.put("time", formatDate(getTodayStartMillis()));
					obj.put("count", 1);
				}
			}
			else {
				obj.put("time", formatDate(getTodayStartMillis()));
				obj.put("count", 1);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		AdSettings.getPreferences(ctx).edit().putString("interstitialad_show_count", obj.toString()).commit();
	}
	
	public int getShowCount(Context ctx) {
		String data = AdSettings.getPreferences(ctx).getString("interstitialad_show_count", "");
		if (!data.equals("")) {
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.getString("time").equals(formatDate(getTodayStartMillis()))) {
					return obj.getInt("count");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return 0;
	}
	
	/**
	 * Builds local midnight of today, milliseconds cleared, so formatDate yields today's date
	 * string.
	 */
	private long getTodayStartMillis() {
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	private String formatDate(long millis) {
		// Locale.ENGLISH keeps the digits and format the same whatever the device locale.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date d = new Date();
		d.setTime(millis);
		return f.format(d);
	}
	
}
