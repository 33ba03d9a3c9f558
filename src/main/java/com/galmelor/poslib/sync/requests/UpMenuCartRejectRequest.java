/*
 * Builds a GET that rejects an UpMenu order by its UUID, passing the API key and a description as
 * query parameters. The base URL is read from Preferences on each getAPIUrl call. One static
 * OkHttpClient, built lazily with a 10 s connect and 20 s read timeout, serves every instance.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UpMenuCartRejectRequest extends BistroGetRequest {

    public static OkHttpClient httpClient = null;

    public UpMenuCartRejectRequest(UUID id, String privateToken, String description, Context context) {
        super("/reject_order/" + id.toString(), context);
        addParam("api_key", privateToken);
        addParam("description", description);
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() { return 20000; }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getUpMenuUrl();
    }

    @Override
    public OkHttpClient getClient() {
        // The first call builds the client from the getters; later calls return that same object,
        // whatever the getters return by then.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

}
