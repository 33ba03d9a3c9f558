/*
 * Looks up a table with a GET to api/tables, identified either by a QR code or by a beacon id. The
 * access token and the server URL both come from Preferences.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TableFindRequest extends BistroGetRequest {

	public static OkHttpClient tableFindClient;

	public TableFindRequest(Context context, String qr_code, boolean beacon) {
		super("api/tables",context);
		addParam("private_token", Preferences.getPreferences().getAccessToken());
		// The same string argument goes out as beacon_id when beacon is true and as qr_code
		// otherwise, so exactly one of the two is present.
		if (beacon)
		{
			addParam("beacon_id", qr_code);
		}
		else
		{
			addParam("qr_code", qr_code);
		}
	}

	@Override
	public int getTimeout() {
		return 5000;
	}

	@Override
	public int getReadTimeout() {
		// A 10 s read timeout, shorter than the 20 s that most sibling requests allow.
		return 10000;
	}

	@Override
	public String getAPIUrl() {
		return Preferences.getPreferences().getServerUrl();
	}

	@Override
	public OkHttpClient getClient() {
		if (tableFindClient == null) {
			tableFindClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return tableFindClient;
	}

}
