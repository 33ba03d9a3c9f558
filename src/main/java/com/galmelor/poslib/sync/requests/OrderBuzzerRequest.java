/*
 * Posts to an order's buzzer endpoint, authenticated by the Preferences access token, and adds no
 * parameters of its own.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OrderBuzzerRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient orderBuzzerClient;

	public OrderBuzzerRequest(POSlibApp context, Order order) {
		// The path is built by concatenation, so an order whose id is 7 targets
		// api/orders/7/buzzer.
		super("api/orders/" + order.getId() + "/buzzer", Preferences.getPreferences().getAccessToken(), context);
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
		if (orderBuzzerClient == null) {
			orderBuzzerClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return orderBuzzerClient;
	}

}
