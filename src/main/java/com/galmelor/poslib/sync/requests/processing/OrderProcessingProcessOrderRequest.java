/*
 * Builds an authorized POST that hands an order to the process_order path of the order-processing
 * server, with the client code and the order serialized to text. Token and content are fixed when
 * the constructor runs. getClient creates one static OkHttpClient on first use, with a 10000 ms
 * connect and 20000 ms read timeout, and shares it across instances.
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

public class OrderProcessingProcessOrderRequest extends BistroPostAuthorizedRequest implements Constants {
	
	public static OkHttpClient	processOrderClient;
	
	public OrderProcessingProcessOrderRequest(POSlibApp app, JSONObject order, String clientCode) {
		super("api/order_decorator/process_order", Preferences.getPreferences().getAccessToken(), app);
		
		this.addParam("client_code", clientCode);
		// The whole order goes as one string parameter holding the compact text from
		// JSONObject.toString.
		this.addParam("content", order.toString());
	}
	
	@Override
	public String getAPIUrl() {
		return PBLPreferencesUtils.getURLServer("https://api.orders.example");
	}
	
	@Override
	public OkHttpClient getClient() {
		if (processOrderClient == null) {
			processOrderClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS).readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		
		return processOrderClient;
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
