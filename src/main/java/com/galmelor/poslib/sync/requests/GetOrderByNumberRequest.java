/*
 * Looks up orders by order number with a GET to the orders endpoint carrying the token, app
 * version and current time. The host comes from Preferences. One static OkHttpClient, built on
 * first use with 5 s connect and 20 s read timeouts, is reused by all instances.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GetOrderByNumberRequest extends BistroGetRequest {

    public static OkHttpClient client;

    public GetOrderByNumberRequest(String order_no, Context appContext) {
        super("api/orders", appContext);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // The context must implement OnGetAppListener or construction throws ClassCastException.
        addParam("version", ((OnGetAppListener)appContext).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));

        // The number is passed through as given; this class does not check it for null or empty.
        addParam("order_no", order_no);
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
        return 20000;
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
