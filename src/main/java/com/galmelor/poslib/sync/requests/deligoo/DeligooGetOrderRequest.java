/*
 * Builds the GET that fetches one order by id from the same path the create and return requests
 * use. Its parameters are the access token, the app version and a timestamp taken at construction.
 * The client is shared by all instances of this class and is created on first use with the connect
 * and read limits below.
 */
package com.galmelor.poslib.sync.requests.deligoo;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroGetRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *
 * API - GET api/deligoo/order/{id}
 *
 */
public class DeligooGetOrderRequest extends BistroGetRequest implements Constants {

    public static OkHttpClient httpClient;

    /**
     * Creates request object to get an order.
     * @param app Application context.
     * @param order Order to get.
     */
    public DeligooGetOrderRequest(POSlibApp app, Order order) {
        super("api/deligoo/order/" + order.getId(), app);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // The context set by the parent must implement OnGetAppListener; otherwise this cast
        // fails.
        addParam("version", ((OnGetAppListener) context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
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
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.vendor.example");
    }

    @Override
    public OkHttpClient getClient() {
        // Built once; the timeouts are read only here, so overriding them later does not change an
        // existing client.
        if (httpClient == null) httpClient = new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        return httpClient;
    }

}
