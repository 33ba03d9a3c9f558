/*
 * Builds an authorized POST that submits an order for payment to the pay_order path, sending the
 * client code and the order's JSON text. The access token is fetched from Preferences and the
 * order is serialized when the constructor runs. A single static OkHttpClient, created lazily in
 * getClient with a 10000 ms connect and 20000 ms read timeout, serves every instance.
 */
package com.galmelor.poslib.sync.requests.processing;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class OrderProcessingPaymentRequest extends BistroPostAuthorizedRequest implements Constants {
	
	public static OkHttpClient	payOrderClient;
	
	public OrderProcessingPaymentRequest(POSlibApp app, JSONObject order, String clientCode) {
		super("api/order_decorator/pay_order", Preferences.getPreferences().getAccessToken(), app);
		
		this.addParam("client_code", clientCode);
		// A null order throws NullPointerException here, before the request can be used.
		this.addParam("content", order.toString());
	}
	
	@Override
	public String getAPIUrl() {
		return PBLPreferencesUtils.getURLServer("https://api.orders.example");
	}
	
	@Override
	public OkHttpClient getClient() {
		if (payOrderClient == null) {
			payOrderClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS).readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		
		return payOrderClient;
	}
	
	@Override
	public int getReadTimeout() {
		return 20000;
	}
	
	@Override
	public int getTimeout() {
		return 10000;
	}
	
}
