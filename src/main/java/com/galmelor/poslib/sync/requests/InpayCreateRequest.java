/*
 * Creates an Inpay payment for an order through an authorized POST to the payments endpoint, using
 * the token from Preferences. It sends the version, current time, vendor, current location, a
 * fixed "order" target, the order id, currency and amount. The host comes from
 * PBLPreferencesUtils.getURLServer with a fixed argument. One static OkHttpClient with 10 s
 * connect and 20 s read timeouts is built on first use and shared by all instances.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class InpayCreateRequest extends BistroPostAuthorizedRequest implements Constants {

    public static OkHttpClient client;


    public InpayCreateRequest(POSlibApp appContext, Order order, double price, String currency) {
        super("api/payments", Preferences.getPreferences().getAccessToken(), appContext);
        addParam("version", appContext.getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("vendor", MerchantCredential.INPAY);
        // The app must have a current location with a non-null id, otherwise this line throws
        // while building the request.
        addParam("location_id", appContext.getCurrentLocation().getId().toString());
        addParam("target", "order");
        // The order needs a non-null id, since toString is called on it.
        addParam("order_id", order.getId().toString());
        addParam("currency", currency);
        // The amount is formatted with String.valueOf(double), so 12.5 is sent as "12.5", 12 as
        // "12.0", and ten million or more in exponent form such as "1.0E7".
        addParam("amount", String.valueOf(price));
    }

    @Override
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.restaurant-pos.example");
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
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
