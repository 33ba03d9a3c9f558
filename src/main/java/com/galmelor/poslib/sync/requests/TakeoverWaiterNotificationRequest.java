/*
 * Updates one user notification with a PUT to api/notifications/{id}, recording the given user as
 * cashier_id. It is authenticated by the access token from Preferences, and a shared client with 5
 * s connect and 20 s read timeouts is created on first use.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TakeoverWaiterNotificationRequest extends BistroPutAuthorizedRequest {

	public static OkHttpClient takeoverWaiterNotificationClient;

	public TakeoverWaiterNotificationRequest(User user, UserNotification userNotification, Context context) {
		// Both the notification id and the user id are dereferenced with toString, so either being
		// null makes the constructor throw.
		super("api/notifications/" + userNotification.getId().toString(), Preferences.getPreferences().getAccessToken(), context);
		addParam("cashier_id", user.getId().toString());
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
	public OkHttpClient getClient() {
		if (takeoverWaiterNotificationClient == null) {
			takeoverWaiterNotificationClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return takeoverWaiterNotificationClient;
	}

}
