/*
 * Updates a loyalty card with an authorized POST. Flat parameters carry the business, location,
 * terminal, the card's client and an optional order client, alongside the same nested
 * card-and-client JSON the create request builds. The JSON goes in one loyalty_card string
 * parameter; if serialization throws, the error is logged and that parameter is never added, while
 * the flat ones remain. Every instance shares one OkHttpClient, built on first use with a 10 s
 * connect and 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests.card;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCardUpdateRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient httpClient = null;

    public LoyaltyCardUpdateRequest(POSlibApp app, LoyaltyCard loyaltyCard, Client client, String cashierId, OrderClient orderClient) {
        super("api/loyalty_cards/update", Preferences.getPreferences().getAccessToken(), app);

        addParam("business_id", app.getBusiness().getId().toString());
        addParam("number", cashierId);
        // This id comes from the card's own client, while the nested JSON below describes the
        // client argument, so the two differ if different clients are passed.
        addParam("client_id", loyaltyCard.getClient().getId().toString());
        addParam("location_id", app.getLocationId());
        // Left out entirely when no order client is given.
        if (orderClient != null ){
            addParam("order_client_id", orderClient.getId().toString());
        }
        addParam("terminal_short_id", String.valueOf(app.getTerminalShortId()));

        try {
            JSONObject loyaltyCardObject = new JSONObject();
            loyaltyCardObject.put("id", loyaltyCard.getId().toString());
            loyaltyCardObject.put("expires_at", JSONParser.formatISODate(loyaltyCard.getExpiresAt()));
            loyaltyCardObject.put("number", loyaltyCard.getNumber());
            loyaltyCardObject.put("loyalty_card_type_id", loyaltyCard.getCardType().getId().toString());

            JSONObject clientObject = new JSONObject();
            // org.json drops null client fields rather than writing them as null.
            clientObject.put("name", client.getName());
            clientObject.put("id", client.getId().toString());
            clientObject.put("city", client.getCity());
            clientObject.put("email", client.getEmail());
            clientObject.put("nip", client.getNip());
            clientObject.put("note", client.getNote());
            clientObject.put("phone", client.getPhone());
            clientObject.put("post_code", client.getPostCode());
            clientObject.put("post_office", client.getPostOffice());
            clientObject.put("street", client.getStreet());
            clientObject.put("apartment_number", client.getApartamentNumber());
            clientObject.put("floor_number", client.getFloorNumber());
            clientObject.put("building_number", client.getBuildingNumber());

            loyaltyCardObject.put("client", clientObject);
            // Added only after every put has succeeded; a JSONException above skips it.
            addParam("loyalty_card", loyaltyCardObject.toString());

        } catch (JSONException e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() { return 20000; }

    @Override
    public OkHttpClient getClient() {
        // Built once per class, so a client that already exists keeps the timeouts it was built
        // with.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }
}
