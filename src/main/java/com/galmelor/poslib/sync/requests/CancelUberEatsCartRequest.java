/*
 * Cancels an order through an authenticated form POST to external/ubereats/<orderId>/cancelling.
 * The body carries only the parent classes' private_token, version, time and lang. The base URL
 * follows BistroPostAuthorizedRequest's order, and one static client with 10 s connect and 20 s
 * read timeouts serves every instance.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CancelUberEatsCartRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient client;

    public CancelUberEatsCartRequest(POSlibApp context, UUID orderId) {
        // The UUID goes into the path in its standard 36-character text form; a null orderId gives
        // the segment "null".
        super("external/ubereats/" + orderId + "/cancelling", Preferences.getPreferences().getAccessToken(), context);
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
        return 20000;
    }
}
