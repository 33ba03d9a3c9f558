/*
 * Builds an authorized POST to api/vouchers/redeem for the current business, with all voucher ids
 * packed into one JSON array string parameter. The access token goes both to the superclass and
 * again as private_token. The base URL is the Preferences server URL. Only the read timeout is
 * overridden, so the connect timeout comes from the inherited getTimeout.
 */
package com.galmelor.poslib.sync.requests.voucher;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class VoucherRedeemRequest extends BistroPostAuthorizedRequest {

    /**
     * Static and built on the first getClient call, then reused by every instance of this class.
     */
    public static OkHttpClient httpClient = null;

    public VoucherRedeemRequest(POSlibApp app, List<UUID> voucherIds) {
        super("api/vouchers/redeem", Preferences.getPreferences().getAccessToken(), app);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("bussiness_id", app.getBusiness().getId().toString());
        JSONArray jsonArray = new JSONArray();
        // Ids are added in list order and each UUID is written as its string form; an empty list
        // gives the value "[]".
        for (UUID id : voucherIds)
            jsonArray.put(id);
        addParam("voucher_codes_ids", jsonArray.toString());
    }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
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
}
