/*
 * Posts a screenshot string to api/screenshots together with the device's Android SDK level and a
 * JSON snapshot of preferences, authenticated by the access token from Preferences.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ScreenshotRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient screenshotClient;

	public ScreenshotRequest(Context context, String screenshot, JSONObject preferencesJson) {
		super("api/screenshots", Preferences.getPreferences().getAccessToken(), context);
		addParam("screenshot", screenshot);
		// Build.VERSION.SDK_INT is the running device's integer API level, sent as text, for
		// example "30" on Android 11.
		addParam("android_sdk" , String.valueOf(android.os.Build.VERSION.SDK_INT));
		addParam("preferences" , preferencesJson.toString());
	}

	@Override
	public int getTimeout() {
		// At 20 s connect and 30 s read, this has the longest connect timeout of these request
		// classes.
		return 20000;
	}

	@Override
	public int getReadTimeout() {
		return 30000;
	}

	@Override
	public OkHttpClient getClient() {
		if (screenshotClient == null) {
			screenshotClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return screenshotClient;
	}

}
