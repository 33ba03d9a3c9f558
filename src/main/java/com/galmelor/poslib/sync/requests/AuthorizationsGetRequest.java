/*
 * Builds a GET to api/notifications on the server URL saved in preferences. It always sends limit
 * and offset, adds optional date range, sender, cashier and action/subject filters, and sends the
 * request through a static OkHttp client kept in this class.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AuthorizationsGetRequest extends BistroGetRequest {

    /**
     * Every instance shares this client. It is built lazily on first use, so the 5 s connect and
     * 20 s read timeouts are fixed once it exists.
     */
    public static OkHttpClient client;

    /**
     * The context must implement OnGetAppListener or the cast throws ClassCastException, and
     * Preferences.getPreferences() is used without a null check. limit and offset are always sent;
     * for example 20 and 40 produce limit=20 and offset=40 among the query pairs.
     */
    public AuthorizationsGetRequest(Context context, Date from, Date to,
                               User sender, User cashier, String action, String subject, int limit, int offset) {
        super("api/notifications", context);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("limit", String.valueOf(limit));
        addParam("offset", String.valueOf(offset));
        if (from != null) {
            addParam("from", JSONParser.formatISODate(from));
        }
        if (to != null) {
            addParam("to", JSONParser.formatISODate(to));
        }
        if (sender != null) {
            addParam("sender_user_id", sender.getId().toString());
        }
        if (cashier != null) {
            addParam("cashier_id", cashier.getId().toString());
        }
        // action and subject are sent only as a pair: if either is null, neither reaches the
        // query.
        if (action != null && subject != null) {
            addParam("action", action);
            addParam("subject", subject);
        }
    }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }
}
