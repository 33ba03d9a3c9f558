/*
 * Builds an authorized POST that sends a finished order, as JSON text, with a client code to the
 * done_order path of the order-processing server. The constructor reads the access token and
 * serializes the order once, so later edits to the JSONObject are not sent. getClient lazily
 * builds one OkHttpClient, kept in a static field and shared by every instance, with a 10000 ms
 * connect and 20000 ms read timeout.
 */
package com.galmelor.poslib.sync.requests.processing;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class OrderProcessingDoneOrderRequest extends BistroPostAuthorizedRequest implements Constants {
	
	/**
	 * Built on the first getClient call and then reused, so the timeouts below apply only while
	 * this field is still null.
	 */
	public static OkHttpClient	doneOrderClient;
	
	public OrderProcessingDoneOrderRequest(POSlibApp app, JSONObject order, String clientCode) {
		super("api/order_decorator/done_order", Preferences.getPreferences().getAccessToken(), app);
		
		this.addParam("client_code", clientCode);
		this.addParam("content", order.toString());
	}
	
	/**
	 * The caller chooses path and token here; no client_code or content parameters are added.
	 */
	public OrderProcessingDoneOrderRequest(String path, String accessToken, Context context) {
		super(path, accessToken, context);
	}
	
	@Override
	public String getAPIUrl() {
		return PBLPreferencesUtils.getURLServer("https://api.orders.example");
	}
	
	@Override
	public OkHttpClient getClient() {
	
		if (doneOrderClient == null) {
			doneOrderClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS).readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		
		return doneOrderClient;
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
