/*
 * Serializes a list of carts into one JSON array and posts it as the "carts" parameter of an
 * authorized POST to the carts endpoint. Each cart is converted with the shared JSONParser. A cart
 * that fails to convert is logged and left out rather than aborting the request. The connect and
 * read timeouts feed a lazily built OkHttpClient that is static and so shared by every instance.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartCreateRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient client;
    public CartCreateRequest(List<Cart> carts, Context appContext)
    {
        super("api/carts", Preferences.getPreferences().getAccessToken(), appContext);
        JSONArray jsons = new JSONArray();
        for(Cart cart : carts)
        {
            // The try sits inside the loop so one bad cart is skipped alone; with three carts
            // where the second throws, "carts" holds two objects.
            try
            {
                JSONObject json = cart.getJSONObject(JSONParser.getParser());
                jsons.put(json);
            }
            catch(Exception e)
            {
                Log.e(CartCreateRequest.class.getName(), e.toString(), e);
            }
        }
        // An empty list, or one where every cart failed, still sends the parameter, as the string
        // "[]".
        addParam("carts", jsons.toString());
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 40000;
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
