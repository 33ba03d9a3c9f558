/*
 * Pulls table data by POST. The first constructor chooses between api/pull_table and
 * api/full_sync_pull_table, and the second filters api/pull_table by a list of order ids. Both
 * share one lazily created client with a 15 s connect and 130 s read timeout.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class PullTablesRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient pullTablesClient;

	public PullTablesRequest(final String accessToken, String tables, Context context, boolean fullSync, boolean count) {
		// With fullSync true and count false, the request goes to api/full_sync_pull_table with
		// full_sync=true and count=false; with fullSync false the count argument is ignored.
		super(fullSync ? "api/full_sync_pull_table" : "api/pull_table", accessToken, context);
		addParam("tables", tables);
		if (fullSync) {
			addParam("full_sync", String.valueOf(true));
			addParam("count", String.valueOf(count));
		}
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
		if (pullTablesClient == null) {
			pullTablesClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return pullTablesClient;
	}

	/**
	 * Targets the plain pull_table endpoint and sends the order ids as JSON array text alongside
	 * filter_by_order_ids=true.
	 */
	public PullTablesRequest(final String accessToken, String tables, Context context, JSONArray orderIds) {
		super("api/pull_table", accessToken, context);
		addParam("tables", tables);
		addParam("filter_by_order_ids", "true");
		addParam("order_ids", orderIds.toString());
	}

}
