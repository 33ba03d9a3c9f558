/*
 * Builds an authorized PUT that confirms one delivery cart on the server, sending only the cart's
 * id. The access token is read from Preferences when the request is constructed, not when it is
 * sent. The two timeout methods configure a single OkHttpClient per class, which the first
 * getClient call creates and every later instance reuses.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Request created to confirm active Cart (delivery)
 */

public class CartConfirmRequest extends BistroPutAuthorizedRequest {

    public static OkHttpClient client;

    public CartConfirmRequest(Cart cart, POSlibApp appContext)
    {
        super("api/delivery/confirm_cart", Preferences.getPreferences().getAccessToken(), appContext);
        // cart.getId() must be non-null, because toString is called on it directly.
        addParam("id",cart.getId().toString());
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        // Sixty seconds, the longest read timeout among these requests, so the server has up to a
        // minute to answer the confirmation.
        return 60000;
    }

    @Override
    public OkHttpClient getClient()
    {
        if (client == null)
        {
            client = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }

        return client;
    }

}
