/*
 * Builds the authorized POST that sends one order to the deligoo path keyed by the order's id. The
 * constructor fixes the path, the access token and the order payload. The overrides choose the
 * server base and supply one HTTP client per class, built with the connect and read limits below.
 */
package com.galmelor.poslib.sync.requests.deligoo;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.integrations.DeligooUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *
 * API - POST api/deligoo/order/{id}
 *
 */
public class DeligooCreateRequest extends BistroPostAuthorizedRequest implements Constants {

    /**
     * Shared by every instance of this class and null until the first getClient call builds it.
     */
    public static OkHttpClient httpClient;

    public DeligooCreateRequest(POSlibApp app, Order order, Map<DeligooUtils.PackagesType, Integer> packages, PaymentType paymentType) {
        super("api/deligoo/order/" + order.getId(), Preferences.getPreferences().getAccessToken(), app);
        // The payload is the string form of the object DeligooUtils builds from the order, the
        // package counts and the payment type.
        addParam("order", DeligooUtils.createDeligooObject(order, packages, paymentType).toString());
    }

    @Override
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.vendor.example");
    }

    @Override
    public int getReadTimeout() {
        return 20000; // 20s
    }

    @Override
    public int getTimeout() {
        return 10000; // 10s
    }

    @Override
    public OkHttpClient getClient() {
        // The timeouts are read only here, so changing them later does not affect a client already
        // built.
        if (httpClient == null) httpClient = new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        return httpClient;
    }

}
