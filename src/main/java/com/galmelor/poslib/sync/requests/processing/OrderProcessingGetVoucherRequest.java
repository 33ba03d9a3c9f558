/*
 * Builds a GET for one voucher's data from the order-processing server, sending the access token,
 * app version, a construction-time timestamp and the voucher code as parameters. getClient builds
 * a single static OkHttpClient on its first call, with a 10000 ms connect and 20000 ms read
 * timeout, and every later instance reuses it.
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

public class OrderProcessingGetVoucherRequest extends BistroGetRequest implements Constants {
	
	/**
	 * Shared by every instance; once set, the timeout methods below are not consulted again unless
	 * it is set back to null.
	 */
	public static OkHttpClient	voucherDataClient;
	
	public OrderProcessingGetVoucherRequest(POSlibApp app, String voucherCode) {
		super("api/order_decorator/get_voucher_data/", app);
		
		this.addParam("private_token", Preferences.getPreferences().getAccessToken());
		// Requires the inherited context to implement OnGetAppListener, or the cast throws
		// ClassCastException.
		this.addParam("version", ((OnGetAppListener) context).getApp().getAppVersionNumber());
		this.addParam("time", JSONParser.formatISODate(new Date()));
		this.addParam("voucher_code", voucherCode);
	}
	
	@Override
	public String getAPIUrl() {
		return PBLPreferencesUtils.getURLServer("https://api.orders.example");
	}
	
	@Override
	public OkHttpClient getClient() {
	
		if (voucherDataClient == null) {
			voucherDataClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS).readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		
		return voucherDataClient;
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
