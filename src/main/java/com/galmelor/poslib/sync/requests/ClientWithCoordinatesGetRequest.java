/*
 * Fetches coordinates from the drivers endpoint with a GET that sends only the access token,
 * against the server URL kept in Preferences. A static OkHttpClient built on first use applies 5 s
 * connect and 10 s read timeouts for all instances.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientWithCoordinatesGetRequest  extends BistroGetRequest {

    public static OkHttpClient client;

    public ClientWithCoordinatesGetRequest(Context appContext) {
        super("api/drivers/coordinates", appContext);
        // Unlike most GET requests here, no version or time parameter is added.
        addParam("private_token", Preferences.getPreferences().getAccessToken());
    }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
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
