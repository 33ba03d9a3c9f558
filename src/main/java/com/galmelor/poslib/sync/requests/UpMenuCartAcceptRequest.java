/*
 * Builds a GET that accepts an UpMenu order by its UUID. It sends the API key and, when one is
 * given, a delivery time as query parameters against the UpMenu base URL read from Preferences.
 * All instances share one lazily built OkHttpClient whose timeouts come from the two getters.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UpMenuCartAcceptRequest extends BistroGetRequest {

    /**
     * Shared by every instance of this class; created on the first getClient call and reused after
     * that.
     */
    public static OkHttpClient httpClient = null;

    public UpMenuCartAcceptRequest(UUID id, String privateToken, Integer deliveryTime, Context context) {
        super("/accept_order/" + id.toString(), context);
        addParam("api_key", privateToken);
        // A null, zero or negative value leaves the parameter out; a value of 30, for example, is
        // sent as "30".
        if(deliveryTime != null && deliveryTime > 0)
        {
            addParam("delivery_time", String.valueOf(deliveryTime) );
        }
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
        // Built once, with getTimeout (10 s) as the connect timeout and getReadTimeout (20 s) as
        // the read timeout, both in milliseconds.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

}
