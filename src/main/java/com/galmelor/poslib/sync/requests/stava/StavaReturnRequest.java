/*
 * Builds an authorized PUT to api/stava/order/<order id> that adds no parameters of its own. Only
 * the HTTP method sets it apart from StavaCreateRequest (POST) and StavaHooksRequest (GET), which
 * use the same path and base URL.
 */
package com.galmelor.poslib.sync.requests.stava;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroPutAuthorizedRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class StavaReturnRequest extends BistroPutAuthorizedRequest implements Constants {

    /**
     * Static and created lazily by getClient, so every instance of this class reuses one client
     * with the timeouts that were in force at the first call.
     */
    public static OkHttpClient httpClient = null;

    public StavaReturnRequest(POSlibApp app, Order order) {
        // The access token is read from Preferences here, when the request is constructed.
        super("api/stava/order/" + order.getId(), Preferences.getPreferences().getAccessToken(), app);
    }

    @Override
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.restaurant-cloud.example");
    }

    /**
     * Override method for creating OkHttp client
     *
     * @return OkHttp client
     */
    @Override
    public OkHttpClient getClient() {
        if (httpClient == null)
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();

        return httpClient;
    }

    /**
     * Get timeout for read request
     *
     * @return timeout in milliseconds
     */
    @Override
    public int getReadTimeout() {
        return 20000;
    }

    /**
     * Get timeout for connect
     *
     * @return timeout in milliseconds
     */
    @Override
    public int getTimeout() {
        return 10000;
    }
}
