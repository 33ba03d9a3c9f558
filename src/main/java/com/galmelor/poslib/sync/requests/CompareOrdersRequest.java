/*
 * Posts a JSON object of orders, as one "data" string, to the sync comparison endpoint using a
 * caller-supplied access token. It also exposes a way to append raw key=value text to the
 * inherited URL builder. A static OkHttpClient with 15 s connect and 30 s read timeouts is created
 * on first use and reused.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Request created to send Orders in JSONObject format for comparison
 */

public class CompareOrdersRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient client;

    public CompareOrdersRequest(String access_token, JSONObject orders, Context appContext) {
        super("api/compare_sync_order", access_token, appContext);
        addParam("data", orders.toString());
    }

    /**
     * Only key, "=" and value are appended, with no encoding, so any "?" or "&" between arguments
     * must already be in urlBuilder or supplied by the caller.
     */
    public void addArgumentToUrl(String key, String value) {
        urlBuilder.append(key).append("=").append(value);
    }

    @Override
    public int getTimeout() {
        return 15000;
    }

    @Override
    public int getReadTimeout() {
        return 30000;
    }

    @Override
    public OkHttpClient getClient()
    {
        if (client == null)
        {
            client = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }

        return client;
    }

}
