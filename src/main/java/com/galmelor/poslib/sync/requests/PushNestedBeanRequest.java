/*
 * Posts a JSON array of data rows to api/push_table as the text of a single data_rows parameter,
 * authenticated by the given access token. A shared OkHttpClient, created on first use with a 15 s
 * connect and 130 s read timeout, serves every instance.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class PushNestedBeanRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient pushNestedBeanClient;

	public PushNestedBeanRequest(String accessToken, JSONArray dataRows, Context context) {
		super("api/push_table", accessToken, context);
		addParam("data_rows", dataRows.toString());
	}

	@Override
	public int getTimeout() {
		return 15000;
	}

	@Override
	public int getReadTimeout() {
		return 130000;
	}

	@Override
	public OkHttpClient getClient() {
		if (pushNestedBeanClient == null) {
			pushNestedBeanClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return pushNestedBeanClient;
	}
}
