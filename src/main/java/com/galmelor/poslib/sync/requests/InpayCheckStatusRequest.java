/*
 * Queries the status of one payment with a GET on that payment's path, marked with the Inpay
 * vendor and carrying the token, version and current time. Its host comes from
 * PBLPreferencesUtils.getURLServer with a fixed argument, not from Preferences as in the other GET
 * requests here. A static OkHttpClient with 10 s connect and read timeouts is built once and
 * shared.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Request created to check the status of an Inpay payment
 */

public class InpayCheckStatusRequest extends BistroGetRequest implements Constants {

    public static OkHttpClient client;


    public InpayCheckStatusRequest(POSlibApp appContext, String paymentId) {
        // The payment id is joined onto the path unchanged, so "abc" gives "api/payments/abc".
        super("api/payments/"+paymentId, appContext);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        // The version comes straight from POSlibApp, so no OnGetAppListener cast is needed.
        addParam("version", appContext.getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        // The vendor constant is what selects the Inpay provider; other vendors would need a
        // different value here.
        addParam("vendor", MerchantCredential.INPAY);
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
        return 10000;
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
