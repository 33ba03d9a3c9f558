/*
 * Asks the server to geocode an address with a GET carrying the token, version and current time
 * plus whichever address parts are present. Each part is sent only when it is non-null and
 * non-empty, so a partial address yields fewer parameters. The host comes from Preferences, and
 * one static OkHttpClient with 10 s connect and 15 s read timeouts is built on first use and
 * shared.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CoordinatesGetRequest extends BistroGetRequest {

    public static OkHttpClient client;

    /**
     * Parameter order is street, building number, post code, city; passing them in another order
     * sends the values under the wrong keys.
     */
    public CoordinatesGetRequest(Context appContext, String street, String builidingNumber, String postCode, String city) {
        super("api/coordinates", appContext);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", ((OnGetAppListener)appContext).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        // For example, with only street and city filled and the others null or "", the query
        // carries street and city but no building_number or post_code.
        if(builidingNumber != null && !builidingNumber.isEmpty()) {
            addParam("building_number", builidingNumber);
        }
        if(street != null && !street.isEmpty()) {
            addParam("street", street);
        }
        if(postCode != null && !postCode.isEmpty()) {
            addParam("post_code", postCode);
        }
        if(city != null && !city.isEmpty()) {
            addParam("city", city);
        }
    }

    @Override
    public String getAPIUrl() {
        // Read from Preferences on each call rather than fixed at construction.
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 15000;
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
