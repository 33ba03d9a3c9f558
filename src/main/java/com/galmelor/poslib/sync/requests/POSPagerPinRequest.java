/*
 * Posts to api/pins with the given user's id as cashier_id, authenticated by the access token from
 * Preferences.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class POSPagerPinRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient posPagerPinClient;

	public POSPagerPinRequest(POSlibApp context, User user) {
		super("api/pins", Preferences.getPreferences().getAccessToken(), context);
		// user.getId() is dereferenced with toString here, so a user without an id makes the
		// constructor throw before any request exists.
		addParam("cashier_id" , user.getId().toString());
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
	public OkHttpClient getClient() {
		if (posPagerPinClient == null) {
			posPagerPinClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return posPagerPinClient;
	}

}
