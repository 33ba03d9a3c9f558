/*
 * Builds a GET against the carts endpoint on the server URL stored in Preferences, sending the
 * token, app version, current time and a status filter. It either fetches carts changed since a
 * given date or fetches one page by limit and offset, never both. Timeouts are applied through one
 * static OkHttpClient created on first use.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CartGetRequest extends BistroGetRequest {

    public static OkHttpClient client;
    public CartGetRequest(int limit, int offset, Context appContext, String status, Date updatedAt)
    {
        super("api/carts", appContext);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // appContext must implement OnGetAppListener, otherwise this cast throws
        // ClassCastException while the request is being built.
        addParam("version", ((OnGetAppListener)appContext).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        // A non-null updatedAt switches to the incremental form: with updatedAt set, limit=50 and
        // offset=100 are ignored and only updated_at is sent.
        if(updatedAt != null) {
            addParam("updated_at", JSONParser.formatISODate(updatedAt));
        } else {
            addParam("limit",String.valueOf(limit));
            addParam("offset",String.valueOf(offset));
        }
        addParam("status",status);
    }

    @Override
    public String getAPIUrl() {
        // The host is looked up in Preferences on each call, so a changed server URL takes effect
        // for requests built afterwards.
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
