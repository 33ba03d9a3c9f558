/*
 * Builds a GET to api/stava/order/<order id> on the same base URL as the other Stava requests. The
 * access token travels as the private_token query parameter, together with the app version and the
 * current time as an ISO date. It keeps its own static OkHttp client, built on first use with a 10
 * s connect and 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests.stava;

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

public class StavaHooksRequest extends BistroGetRequest implements Constants {

    public static OkHttpClient httpClient = null;

    public StavaHooksRequest(POSlibApp app, Order order) {
        super("api/stava/order/" + order.getId(), app);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // The inherited context must implement OnGetAppListener; otherwise this cast throws
        // ClassCastException in the constructor.
        addParam("version", ((OnGetAppListener) context).getApp().getAppVersionNumber());
        // The timestamp is taken when the request is built, so a request sent later still carries
        // the construction time.
        addParam("time", JSONParser.formatISODate(new Date()));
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
