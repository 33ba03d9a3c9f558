package com.galmelor.poslib.sync.requests.login;

import android.content.Context;
import android.os.Build;

import com.galmelor.poslib.sync.requests.BistroPostRequest;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A request object that encapsulates the API for getting demo sandbox.
 */
public class GetDemoAccessDataRequest extends BistroPostRequest {

    /**
     * Shared by every instance of this request; built lazily on the first getClient() call and
     * reused afterwards.
     */
    public static OkHttpClient httpClient;

    /**
     * Creates request object to get demo access data.
     * @param context Application context.
     * @param emailAddress Email address of user.
     * @param name Name of user.
     * @param phone Phone of user.
     */
    public GetDemoAccessDataRequest(Context context, String emailAddress, String name, String phone) {
        super("api/demo", context);
        addParam("email", emailAddress);
        addParam("name", name);
        addParam("phone", phone);
        addParam("producer_name", Build.MANUFACTURER);
        addParam("device_name", Build.MODEL);
        // The SDK level is sent as a decimal string, for example "21".
        addParam("device_version_code", String.valueOf(Build.VERSION.SDK_INT));
        // Language, country and time zone come from the JVM defaults at construction time, not
        // from the user's input.
        addParam("language", Locale.getDefault().getLanguage());
        addParam("time_zone", TimeZone.getDefault().getID());
        // This constructor sends the two-letter country code, for example "PL"; the token
        // constructor sends the three-letter ISO3 code instead, for example "POL".
        addParam("country", Locale.getDefault().getCountry());
    }

    /**
     * Creates request object to get demo access data with user token.
     * @param context Application context.
     * @param emailAddress Email address of user.
     * @param name Name of user.
     * @param phone Phone of user.
     * @param userToken User token.
     */
    public GetDemoAccessDataRequest(Context context, String emailAddress, String name, String phone, String userToken) {
        // Identical to the constructor above except that it passes a user token to the superclass
        // and sends the country as its ISO3 code.
        super("api/demo", context, userToken);
        addParam("email", emailAddress);
        addParam("name", name);
        addParam("phone", phone);
        addParam("producer_name", Build.MANUFACTURER);
        addParam("device_name", Build.MODEL);
        addParam("device_version_code", String.valueOf(Build.VERSION.SDK_INT));
        addParam("language", Locale.getDefault().getLanguage());
        addParam("time_zone", TimeZone.getDefault().getID());
        // getISO3Country() throws MissingResourceException when the default locale has no
        // three-letter country code.
        addParam("country", Locale.getDefault().getISO3Country());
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
        // Unsynchronized lazy init: concurrent first calls may build separate clients. Timeouts
        // are captured once, when the client is first built.
        if (httpClient == null) httpClient = new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        return httpClient;
    }

}
