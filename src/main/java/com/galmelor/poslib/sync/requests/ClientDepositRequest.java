/*
 * Fetches one page of deposits with a GET carrying the token, app version, current time, limit and
 * offset, plus an optional filter. The host is read from Preferences. Timeouts are fixed per class
 * and applied once, when the shared static OkHttpClient is first built.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientDepositRequest extends BistroGetRequest {

    public static OkHttpClient client;

    public ClientDepositRequest(Context appContext, int limit, int offset, String filter) {
        super("api/deposits", appContext);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", ((OnGetAppListener)appContext).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        // Both paging values are sent as decimal strings, e.g. limit 20 and offset 40 ask for the
        // third page of twenty.
        addParam("limit",String.valueOf(limit));
        addParam("offset",String.valueOf(offset));

        // A null filter leaves the parameter out entirely; an empty string is still sent.
        if(filter != null) {
            addParam("filter",filter);
        }
    }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public int getTimeout() {
        // A 20 s connect timeout with a 10 s read timeout: this endpoint allows longer to connect
        // than to wait for data.
        return 20000;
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
