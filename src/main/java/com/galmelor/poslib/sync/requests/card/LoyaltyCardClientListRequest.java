/*
 * Lists the loyalty cards of one client with a GET to the index path ending in the client id. It
 * authorizes through a private_token query parameter read from Preferences. It targets the main
 * server URL and uses shorter timeouts, 5 s to connect and 10 s to read, on a static client shared
 * by all instances.
 */
package com.galmelor.poslib.sync.requests.card;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroGetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoyaltyCardClientListRequest extends BistroGetRequest{

    public static OkHttpClient httpClient = null;

    public LoyaltyCardClientListRequest(POSlibApp app, String clientId) {
        // clientId is appended unencoded, so it must already be safe to use in a path.
        super("api/loyalty_cards/index/" + clientId, app);

        addParam("private_token", Preferences.getPreferences().getAccessToken());
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() { return 10000; }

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
