/*
 * Builds a GET request to api/kiosk_key. It is authenticated by the access token stored in
 * Preferences and sent to the server URL also read from Preferences. A single static OkHttpClient,
 * created on first use with 10 s connect and 20 s read timeouts, serves every instance.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class KioskModeKeyRequest extends BistroGetRequest {

	public static OkHttpClient kioskModeKeyClient;

	public KioskModeKeyRequest(POSlibApp app) {
		super("api/kiosk_key", app);
		addParam("private_token", Preferences.getPreferences().getAccessToken());
	}

	@Override
	public int getTimeout() {
		return 10000;
	}

	@Override
	public int getReadTimeout() {
		return 20000;
	}

	@Override
	public String getAPIUrl() {
		return Preferences.getPreferences().getServerUrl();
	}

	@Override
	public OkHttpClient getClient() {
		if (kioskModeKeyClient == null) {
			kioskModeKeyClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return kioskModeKeyClient;
	}
}
