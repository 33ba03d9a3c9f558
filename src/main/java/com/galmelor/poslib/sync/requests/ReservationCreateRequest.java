/*
 * Creates a reservation by posting it to api/reservations. The reservation is serialized to JSON
 * with the shared JSONParser and sent as one reservation parameter, authenticated by the access
 * token from Preferences.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.DirectReservation;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;

public class ReservationCreateRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient reservationCreateClient;

	public ReservationCreateRequest(DirectReservation reservation, Context context) throws JSONException {
		super("api/reservations", Preferences.getPreferences().getAccessToken(), context);
		// A JSONException from serialization propagates out of the constructor, so no request
		// object exists for a reservation that cannot be converted.
		addParam("reservation", reservation.getJSONObject(JSONParser.getParser()).toString());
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
		if (reservationCreateClient == null) {
			reservationCreateClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return reservationCreateClient;
	}
}
