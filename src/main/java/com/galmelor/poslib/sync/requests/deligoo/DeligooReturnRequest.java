/*
 * Builds the authorized PUT on an order's deligoo path. Unlike the create request it adds no body
 * parameters, so only the path and the access token passed to the parent describe the call. The
 * HTTP client is created once per class on the first getClient call.
 */
package com.galmelor.poslib.sync.requests.deligoo;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroPutAuthorizedRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *
 * API - PUT api/deligoo/order/{id}
 *
 */
public class DeligooReturnRequest extends BistroPutAuthorizedRequest implements Constants {

    public static OkHttpClient httpClient;

    public DeligooReturnRequest(POSlibApp app, Order order) {
        // The token is read from Preferences at construction, so a token changed afterwards is not
        // used by this instance.
        super("api/deligoo/order/" + order.getId(), Preferences.getPreferences().getAccessToken(), app);
    }

    @Override
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.vendor.example");
    }

    @Override
    public int getReadTimeout() {
        return 20000; // 20s
    }

    @Override
    public int getTimeout() {
        return 10000; // 10s
    }

    @Override
    public OkHttpClient getClient() {
        if (httpClient == null) httpClient = new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        return httpClient;
    }

}
