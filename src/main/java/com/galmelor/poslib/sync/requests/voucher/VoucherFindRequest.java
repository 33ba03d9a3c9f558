/*
 * Builds a GET to api/vouchers that looks up a voucher by its number for the app's current
 * business. Its base URL is the server URL held in Preferences, which AnchorTerminalTask fills
 * from the anchor reply's server_url or the default host. Every instance shares one static OkHttp
 * client with a 10 s connect and 20 s read timeout.
 */
package com.galmelor.poslib.sync.requests.voucher;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroGetRequest;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class VoucherFindRequest extends BistroGetRequest {

    public static OkHttpClient httpClient = null;

    public VoucherFindRequest(POSlibApp app, String number) {
        super("api/vouchers", app);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", app.getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        // app.getBusiness() must return a business with a non-null id, because toString is called
        // on it directly.
        addParam("bussiness_id", app.getBusiness().getId().toString());
        // The number is sent exactly as given, with no trimming or checking here.
        addParam("number", number);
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
