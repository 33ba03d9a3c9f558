/*
 * Asks the server how many carts have a given status, with a GET to the carts count endpoint
 * carrying the token, app version and current time. The host comes from Preferences on each call.
 * One static OkHttpClient, built on first use with 5 s connect and 10 s read timeouts, serves
 * every instance.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CartsNumberGetRequest extends BistroGetRequest {

    public static OkHttpClient client;
    public CartsNumberGetRequest(Context appContext,String status)
    {
        super("api/carts/count", appContext);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // The context must implement OnGetAppListener or this cast fails during construction.
        addParam("version", ((OnGetAppListener)appContext).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        // The status is added as given; no check is made here for null or empty.
        addParam("status",status);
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
