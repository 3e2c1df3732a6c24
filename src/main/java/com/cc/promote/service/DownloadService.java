package com.cc.promote.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.cc.promote.config.AdSettings;
import com.cc.promote.settings.PromoSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the promotion config from the URL in PromoSettings.getConfigUrl and saves it for the
 * readers: the promoted apps (their icon and cover images downloaded into the folder in
 * PromoSettings.getImageFolder), the native card order, the full-screen limits, the preload
 * flag and the time of the next check. Expected JSON, every key optional:
 * {"apps":[{"package","market_url","app_name","app_des","app_icon","app_cover","action"}],
 * "native_ad_order":["a-h","m","f-h","s"], "interstitial":{"interstitialad_type",
 * "interstitialad_count","interstitialad_update_interval"}, "preload":true,
 * "update_interval":minutes}. Image URLs may be relative to the config URL. On any failure the
 * stored data and the check time stay as they were, so the next launch tries again.
 */
public class DownloadService extends IntentService {

	private static final String TAG = "DownloadService";
	private static final int DEFAULT_UPDATE_INTERVAL = 24 * 60;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			URL configUrl = new URL(PromoSettings.getConfigUrl(this));
			JSONObject config = new JSONObject(new String(download(configUrl), "UTF-8"));

			JSONArray apps = config.optJSONArray("apps");
			if (apps != null) {
				PromoSettings.setSelfAdData(this, saveApps(configUrl, apps).toString());
			}
			JSONArray order = config.optJSONArray("native_ad_order");
			if (order != null) {
				AdSettings.setNativeAdConfig(this, order.toString());
			}
			JSONObject interstitial = config.optJSONObject("interstitial");
			if (interstitial != null) {
				com.cc.promote.settings.AdSettings.setAdConfig(this, interstitial.toString());
			}
			PromoSettings.setPreloadEnabled(this, config.optBoolean("preload", false));
			long interval = config.optLong("update_interval", DEFAULT_UPDATE_INTERVAL) * 60 * 1000;
			PromoSettings.setNextCheckTime(this, System.currentTimeMillis() + interval);
		} catch (Exception e) {
			Log.e(TAG, "promotion config not updated", e);
		}
	}

	/**
	 * Replaces each app's image URLs with the downloaded files. An app whose icon cannot be
	 * downloaded is left out; a missing cover becomes "".
	 */
	private JSONArray saveApps(URL configUrl, JSONArray apps) throws Exception {
		File folder = new File(PromoSettings.getImageFolder(this));
		folder.mkdirs();
		JSONArray saved = new JSONArray();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			String iconPath = saveImage(configUrl, app.optString("app_icon", ""), new File(folder, "promo_" + i + "_icon"));
			if (iconPath.equals("")) {
				continue;
			}
			app.put("app_icon", iconPath);
			app.put("app_cover", saveImage(configUrl, app.optString("app_cover", ""), new File(folder, "promo_" + i + "_cover")));
			saved.put(app);
		}
		return saved;
	}

	/**
	 * Returns the saved file's path, or "" when there is no URL or the download fails. The image
	 * is written to a temporary file first, so a reader never sees half a file.
	 */
	private String saveImage(URL configUrl, String imageUrl, File file) {
		if (imageUrl.equals("")) {
			return "";
		}
		File part = new File(file.getPath() + ".part");
		OutputStream out = null;
		try {
			byte[] data = download(new URL(configUrl, imageUrl));
			out = new FileOutputStream(part);
			out.write(data);
			out.close();
			out = null;
			if (part.renameTo(file)) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			Log.e(TAG, "image not saved: " + imageUrl, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			part.delete();
		}
		return "";
	}

	private byte[] download(URL url) throws IOException {
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		InputStream in = null;
		try {
			http.setConnectTimeout(10000);
			http.setReadTimeout(30000);
			http.setRequestMethod("GET");
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + http.getResponseCode() + " for " + url);
			}
			in = http.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			http.disconnect();
		}
	}
}
