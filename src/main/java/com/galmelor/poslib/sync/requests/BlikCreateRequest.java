/*
 * Creates a payment for an order with an authenticated form POST to api/payments. It sends the
 * location, order id, token, t6 code, and the transaction's currency, session id and amount, plus
 * the whole TransactionParams serialised as JSON. getAPIUrl replaces the authorized parent's
 * base-URL choice, and the class keeps its own static client with 10 s connect and 20 s read
 * timeouts.
 */
package com.galmelor.poslib.sync.requests;

import com.google.gson.Gson;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;

public class BlikCreateRequest extends BistroPostAuthorizedRequest implements Constants {

    public static OkHttpClient client;

    public BlikCreateRequest(POSlibApp context,Order order, String token, String t6Code, TransactionParams params) {
        super("api/payments", Preferences.getPreferences().getAccessToken(), context);
        addParam("vendor", MerchantCredential.P24);
        // Requires a current location: the parent constructor only appends id_number when one
        // exists, but this line dereferences it unconditionally.
        addParam("location_id", context.getCurrentLocation().getId().toString());
        addParam("target", "order");
        addParam("order_id", order.getId().toString());
        addParam("token", token);
        addParam("t6_code", t6Code);
        addParam("currency", params.getCurrency());
        addParam("session_id", params.getSessionId());
        addParam("amount", String.valueOf(params.getAmount()));
        Gson gson = new Gson();
        // Gson writes the non-null, non-transient fields of params into one JSON string, which is
        // sent as register_payload.
        String json = gson.toJson(params);
        addParam("register_payload", json);
    }

    @Override
    public String getAPIUrl() {
        // This override bypasses the parent's order, so neither the no-sync stage host nor the
        // saved server URL is used for this request.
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
        return 20000;
    }

}
