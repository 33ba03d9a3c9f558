/*
 * Requests a client's loyalty card details with a GET to the main server URL. It passes the access
 * token from Preferences and the client id as query parameters. Instances share a static
 * OkHttpClient created on the first getClient call with a 10 s connect and 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests.card;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroGetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoyaltyCardOrdersHistoryRequest extends BistroGetRequest{

    public static OkHttpClient httpClient = null;

    public LoyaltyCardOrdersHistoryRequest(POSlibApp app, String clientId) {
        super("api/loyalty_cards/details", app);

        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // Here the client id travels as a query parameter, where the client list request puts it
        // in the path.
        addParam("client_id", clientId);
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() { return 20000; }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

}
