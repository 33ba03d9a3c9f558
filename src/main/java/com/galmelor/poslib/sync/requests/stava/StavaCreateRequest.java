/*
 * Builds an authorized POST to api/stava/order/<order id> whose form parameters carry the order as
 * a Stava JSON object, the package size and the payment method's serial name. The base URL comes
 * from PBLPreferencesUtils.getURLServer with the public API host as its argument. All instances
 * send through one static OkHttp client with a 10 s connect and 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests.stava;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.integrations.StavaUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class StavaCreateRequest extends BistroPostAuthorizedRequest implements Constants {

    /**
     * Shared by every instance of this class and built on the first getClient call, so the
     * timeouts are read once; changing getTimeout or getReadTimeout later has no effect on a
     * client that already exists.
     */
    public static OkHttpClient httpClient = null;

    public StavaCreateRequest(POSlibApp app, Order order, int packageSize, StavaUtils.PaymentType paymentType) {
        // The access token is read from the current Preferences when the request is constructed,
        // not when it is sent.
        super("api/stava/order/" + order.getId(), Preferences.getPreferences().getAccessToken(), app);
        addParam("order", StavaUtils.createStavaObject(order).toString());
        addParam("packageSize", String.valueOf(packageSize));
        addParam("paymentMethod", paymentType.getSerialName());
    }

    @Override
    public String getAPIUrl() {
        return PBLPreferencesUtils.getURLServer("https://api.restaurant-cloud.example");
    }

    /**
     * Override method for creating OkHttp client
     *
     * @return OkHttp client
     */
    @Override
    public OkHttpClient getClient() {
        if (httpClient == null)
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();

        return httpClient;
    }

    /**
     * Get timeout for read request
     *
     * @return timeout in milliseconds
     */
    @Override
    public int getReadTimeout() {
        return 20000;
    }

    /**
     * Get timeout for connect
     *
     * @return timeout in milliseconds
     */
    @Override
    public int getTimeout() {
        return 10000;
    }
}
