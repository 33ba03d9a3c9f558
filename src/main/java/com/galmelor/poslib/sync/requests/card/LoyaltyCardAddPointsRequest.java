/*
 * Sends an authorized POST that adds loyalty points to a card. It carries location, business,
 * card, client, terminal and cashier identifiers plus a security hash. The access token is read
 * from Preferences when the request is built. One lazily built OkHttpClient with a 10 s connect
 * and 20 s read timeout is shared by every instance.
 */
package com.galmelor.poslib.sync.requests.card;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoyaltyCardAddPointsRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient httpClient = null;

    public LoyaltyCardAddPointsRequest(POSlibApp app, LoyaltyCard loyaltyCard, double value, User cashier) {
        super("api/loyalty_cards/add_points", Preferences.getPreferences().getAccessToken(), app);

        // The raw double is sent, so 5 becomes "5.0", while the hash below uses the rounded value.
        addParam("value", String.valueOf(value));
        addParam("location_id", app.getLocationId());
        addParam("business_id", app.getBusiness().getId().toString());
        addParam("number", loyaltyCard.getNumber());
        addParam("client_id", loyaltyCard.getClient().getId().toString());
        addParam("terminal_short_id", String.valueOf(app.getTerminalShortId()));
        // Joins with colons the card number, the rounded current points, the literal "payment",
        // the rounded value, the current epoch millis and the terminal short id. For example, card
        // A1 on terminal 7 gives A1:<points>:payment:<value>:<millis>:7, so two builds of the same
        // request differ by their timestamp.
        addParam("security_hash", loyaltyCard.getNumber() + ":" +  PBLUtils.round(loyaltyCard.getPoints()) + ":payment:" +  PBLUtils.round(value) + ":" + System.currentTimeMillis() +  ":" + app.getTerminalShortId());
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
