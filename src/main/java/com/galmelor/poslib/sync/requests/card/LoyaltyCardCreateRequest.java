/*
 * Creates a loyalty card on the server with an authorized POST. The business id goes as its own
 * parameter, and the card, with its client nested inside, is serialized to one JSON string in the
 * loyalty_card parameter. If building the JSON throws, the error is logged and the request keeps
 * only the business id. A static OkHttpClient, built on first use with a 10 s connect and 20 s
 * read timeout, is shared by all instances.
 */
package com.galmelor.poslib.sync.requests.card;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCardCreateRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient httpClient = null;

    public LoyaltyCardCreateRequest(POSlibApp app, LoyaltyCard loyaltyCard, Client client) {
        super("api/loyalty_cards", Preferences.getPreferences().getAccessToken(), app);
        addParam("business_id", app.getBusiness().getId().toString());
        try {
            // The card id, card type id and client id are read with toString, so each must be
            // non-null before construction.
            JSONObject loyaltyCardObject = new JSONObject();
            loyaltyCardObject.put("id", loyaltyCard.getId().toString());
            loyaltyCardObject.put("expires_at", JSONParser.formatISODate(loyaltyCard.getExpiresAt()));
            loyaltyCardObject.put("number", loyaltyCard.getNumber());
            loyaltyCardObject.put("loyalty_card_type_id", loyaltyCard.getCardType().getId().toString());

            JSONObject clientObject = new JSONObject();
            // org.json drops a key whose value is null, so missing client fields are absent from
            // the JSON instead of being sent as null.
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

            // Nesting gives a shape like {"id":..., "number":..., "client":{"name":..., ...}},
            // sent as one string parameter.
            loyaltyCardObject.put("client", clientObject);
            // Added last, so if any put above fails, this parameter is never added.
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
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }
}
