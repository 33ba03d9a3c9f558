/*
 * Removes a loyalty card by number with an authorized POST that also names the business and the
 * cashier doing it. It uses the access token read from Preferences at construction time. One
 * static OkHttpClient with a 10 s connect and 20 s read timeout is built lazily and reused by all
 * instances.
 */
package com.galmelor.poslib.sync.requests.card;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoyaltyCardRemoveRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient httpClient = null;

    public LoyaltyCardRemoveRequest(POSlibApp app, String loyaltyCardNumber, User cashier) {
        super("api/loyalty_cards/remove", Preferences.getPreferences().getAccessToken(), app);

        addParam("business_id", app.getBusiness().getId().toString());
        addParam("number", loyaltyCardNumber);
        // cashier must be non-null, since its id is read without a check.
        addParam("cashier_id", cashier.getId().toString());
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() { return 20000; }

    @Override
    public OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

}
