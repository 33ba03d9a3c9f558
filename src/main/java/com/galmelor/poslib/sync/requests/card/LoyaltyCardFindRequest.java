/*
 * Looks up one loyalty card with a GET against the main server URL, either by its UUID or by its
 * card number. Both constructors send the same access token, app version, current time and
 * business id, and differ only in the final id or number parameter. A single lazily built
 * OkHttpClient with a 10 s connect and 20 s read timeout serves every instance.
 */
package com.galmelor.poslib.sync.requests.card;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroGetRequest;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoyaltyCardFindRequest extends BistroGetRequest {

    public static OkHttpClient httpClient = null;

    public LoyaltyCardFindRequest(POSlibApp app, UUID loyaltyCardId) {
        super("api/loyalty_cards", app);

        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", app.getAppVersionNumber());
        // The timestamp is taken at construction, not when the request is sent.
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("bussiness_id", app.getBusiness().getId().toString());
        // Only one of id or number is sent, depending on which constructor was used.
        addParam("id", loyaltyCardId.toString());
    }

    /**
     * Same as the UUID constructor, but the card is matched by its number string.
     */
    public LoyaltyCardFindRequest(POSlibApp app, String loyaltyCardNumber) {
        super("api/loyalty_cards", app);

        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", app.getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("bussiness_id", app.getBusiness().getId().toString());
        addParam("number", loyaltyCardNumber);
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() { return 20000; }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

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
