/*
 * Fetches reservations in a given status from api/reservations with a GET and asks for the first
 * page of at most 100 entries. The app version is read from the app reached through the context,
 * and the base URL comes from Preferences.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PendingReservationGetRequest extends BistroGetRequest {

	public static OkHttpClient pendingReservationGetClient;

	/**
	 * With limit 100 and offset 0, this constructor always requests the first 100 matching
	 * reservations and offers no way to page further.
	 */
	protected static final int LIMIT_RESERVATIONS_DEFAULT = 100;
	protected static final int OFFSET_RESERVATIONS_DEFAULT = 0;

	public PendingReservationGetRequest(Context context, String status) {
		super("api/reservations", context);
		addParam("private_token", Preferences.getPreferences().getAccessToken());
		// The context must implement OnGetAppListener; any other Context makes this cast throw
		// ClassCastException.
		addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
		addParam("time", JSONParser.formatISODate(new Date()));
		addParam("limit" , String.valueOf(LIMIT_RESERVATIONS_DEFAULT));
		addParam("offset" , String.valueOf(OFFSET_RESERVATIONS_DEFAULT));
		addParam("status", status);
	}

	@Override
	public int getTimeout() {
		return 5000;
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
		if (pendingReservationGetClient == null) {
			pendingReservationGetClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return pendingReservationGetClient;
	}
}
