/*
 * Fetches UpMenu orders since a given moment. The constructor adds the API key and the start time
 * as a UTC ISO-8601 string, and getAPIUrl aims the request at the 2.0 API by rewriting the
 * configured UpMenu URL. The static client uses a 30 s read timeout, longer than the accept and
 * reject calls use.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UpMenuCartRequest extends BistroGetRequest {

    public static OkHttpClient httpClient = null;

    public UpMenuCartRequest(Date fromDate, String privateToken, Context context) {
        super("orders", context);
        addParam("api_key", privateToken);

        // Locale.ENGLISH keeps the digits ASCII. The quoted Z is a literal, so the UTC zone set
        // below is what makes it correct; for example, epoch 0 formats as
        // 1970-01-01T00:00:00.000Z.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = dateFormat.format(fromDate);
        addParam("from_date", dateString);
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() { return 30000; }

    @Override
    public String getAPIUrl() {
        // String.replace swaps every "1.0" in the URL, so a base ending in /api/1.0 becomes
        // /api/2.0.
        return Preferences.getPreferences().getUpMenuUrl().replace("1.0", "2.0");
    }

    @Override
    public OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

    public String getUrl()
    {
        // Returns the current text of the inherited urlBuilder, as the base class has built it so
        // far.
        return urlBuilder.toString();
    }

}
