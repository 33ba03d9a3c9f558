/*
 * Posts a location's latitude and longitude to api/locations/update_coordinates through the
 * authorized POST base class, using the access token from Preferences.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LocationCoordinatesRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient locationCoordinatesClient;

	public LocationCoordinatesRequest(Context context, Location location) {
		super("api/locations/update_coordinates", Preferences.getPreferences().getAccessToken(), context);
		// Both coordinates are turned into text with String.valueOf before being added as separate
		// parameters.
		addParam("latitude", String.valueOf(location.getLatitude()));
		addParam("longitude", String.valueOf(location.getLongitude()));
	}

	@Override
	public int getTimeout() {
		// The connect timeout is 5 s, half the 10 s that most sibling requests use, while the read
		// timeout stays at 20 s.
		return 5000;
	}

	@Override
	public int getReadTimeout() {
		return 20000;
	}

	@Override
	public OkHttpClient getClient() {
		if (locationCoordinatesClient == null) {
			locationCoordinatesClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return locationCoordinatesClient;
	}

}
