/*
 * Polls the state of one payment with a GET to api/payments/<paymentId>, sending the access token,
 * app version, current time and the MerchantCredential.P24 vendor constant as query params. The
 * base URL comes from PBLPreferencesUtils with the production host as default, and one static
 * client with 10 s connect and read timeouts serves every instance.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BlikCheckStatusRequest extends BistroGetRequest implements Constants {

    public static OkHttpClient client;

    public BlikCheckStatusRequest(POSlibApp context, String paymentId) {
        // paymentId is joined to the path as is, without URL encoding; a null id yields the path
        // api/payments/null.
        super("api/payments/" + paymentId, context);
        // Preferences.getPreferences() is dereferenced directly, so preferences must be loaded
        // before this request is built.
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", context.getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("vendor", MerchantCredential.P24);
    }

    @Override
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.restaurant-pos.example");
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
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }
}
