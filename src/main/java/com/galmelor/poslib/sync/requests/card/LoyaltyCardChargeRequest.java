/*
 * Sends an authorized POST that charges a loyalty card. It carries the same identifiers as the
 * add-points call plus an optional order client, a transaction UUID, and a transaction type taken
 * from the description argument. The security hash has the same layout but is tagged "charge".
 * Instances share one lazily created OkHttpClient with a 10 s connect and 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests.card;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoyaltyCardChargeRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient httpClient = null;

    /**
     * loyaltyCard and its client, cashier and transactionHash must be non-null, since their ids
     * are read unguarded; orderClient may be null.
     */
    public LoyaltyCardChargeRequest(POSlibApp app, LoyaltyCard loyaltyCard, double value, OrderClient orderClient, User cashier, UUID transactionHash, String description) {
        super("api/loyalty_cards/charge", Preferences.getPreferences().getAccessToken(), app);

        addParam("value", String.valueOf(value));
        addParam("location_id", app.getLocationId());
        addParam("business_id", app.getBusiness().getId().toString());
        addParam("number", loyaltyCard.getNumber());
        addParam("client_id", loyaltyCard.getClient().getId().toString());
        // Without an order client the parameter is left out rather than sent empty.
        if (orderClient != null ){
            addParam("order_client_id", orderClient.getId().toString());
        }
        addParam("terminal_short_id", String.valueOf(app.getTerminalShortId()));
        addParam("transaction_hash", transactionHash.toString());
        addParam("transaction_type", description);
        // Layout is number:points:charge:value:millis:terminal. Points and value are rounded by
        // PBLUtils.round, and millis comes from the system clock at construction.
        addParam("security_hash", loyaltyCard.getNumber() + ":" +  PBLUtils.round(loyaltyCard.getPoints()) + ":charge:" +  PBLUtils.round(value) + ":" + System.currentTimeMillis() +  ":" + app.getTerminalShortId());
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
