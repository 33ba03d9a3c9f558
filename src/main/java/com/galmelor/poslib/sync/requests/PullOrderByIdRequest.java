/*
 * Posts a JSON array of tables to api/pull_table through the authorized POST base, optionally
 * flagged as a full sync. Every instance shares one lazily created client with a 10 s connect and
 * 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class PullOrderByIdRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient pullOrderByIdClient;

	public PullOrderByIdRequest(final String accessToken, JSONArray tables, Context context, boolean fullSync) {
		super("api/pull_table", accessToken, context);
		addParam("tables", tables.toString());
		// full_sync is added only when true, as the text "true"; passing false omits the
		// parameter.
		if (fullSync) {
			addParam("full_sync", String.valueOf(fullSync));
		}
	}

	/**
	 * Appends key=value straight onto the inherited urlBuilder with no separator or encoding, so
	 * any '&' or '?' that must come before it has to be in the builder already.
	 */
	public void addArgumentToUrl(String key, String value) {
		urlBuilder.append(key).append("=").append(value);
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
		if (pullOrderByIdClient == null) {
			pullOrderByIdClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return pullOrderByIdClient;
	}
}
