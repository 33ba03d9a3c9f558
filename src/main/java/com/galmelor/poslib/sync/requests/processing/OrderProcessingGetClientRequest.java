/*
 * Builds a GET for one client's data from the order-processing server, passing the access token,
 * app version, a timestamp and the client code as parameters. Every value is read when the
 * constructor runs, so "time" records when the request was built rather than when it was sent. One
 * static OkHttpClient is created on first use with the timeouts returned below and shared by all
 * instances.
 */
package com.galmelor.poslib.sync.requests.processing;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroGetRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OrderProcessingGetClientRequest extends BistroGetRequest implements Constants {
	
	public static OkHttpClient	clientDataClient;
	
	public OrderProcessingGetClientRequest(POSlibApp app, String clientCode) {
		super("api/order_decorator/get_client_data/", app);
		
		this.addParam("private_token", Preferences.getPreferences().getAccessToken());
		// The inherited context is cast to OnGetAppListener; a context that does not implement it
		// throws ClassCastException here.
		this.addParam("version", ((OnGetAppListener) context).getApp().getAppVersionNumber());
		this.addParam("time", JSONParser.formatISODate(new Date()));
		this.addParam("client_code", clientCode);
	}
	
	@Override
	public String getAPIUrl() {
		return PBLPreferencesUtils.getURLServer("https://api.orders.example");
	}
	
	@Override
	public OkHttpClient getClient() {
	
		if (clientDataClient == null) {
			clientDataClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS).readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		
		return clientDataClient;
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
