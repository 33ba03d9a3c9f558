/*
 * Builds a GET request for one client's data, with the client id placed in the URL path. The
 * access token, app version and current time go in as parameters, and the base URL comes from
 * PBLPreferencesUtils.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NipNumberRequest extends BistroGetRequest  implements Constants {

	public static OkHttpClient nipNumberClient;

	public NipNumberRequest(POSlibApp context, String clientId) {
		// For clientId "42" the path becomes api/clients/42/data, and a null clientId is formatted
		// as the text "null".
		super(String.format("api/clients/%s/data", clientId), context);
		addParam("private_token", Preferences.getPreferences().getAccessToken());
		addParam("version", context.getAppVersionNumber());
		addParam("time", JSONParser.formatISODate(new Date()));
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
		// Resolves the base URL through PBLPreferencesUtils.getURLServer with a fixed address
		// argument, rather than the Preferences server URL some sibling requests use.
		return PBLPreferencesUtils.getURLServer("https://api.service.example");
	}

	@Override
	public OkHttpClient getClient() {
		if (nipNumberClient == null) {
			nipNumberClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return nipNumberClient;
	}
}
