/*
 * Posts an email address to api/passwords with the app version and current time. It extends the
 * plain POST base and sends no access token, unlike the authorized requests. The base URL comes
 * from PBLPreferencesUtils, and a shared client with 5 s connect and 20 s read timeouts is created
 * on first use.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ResetPasswordRequest extends BistroPostRequest {

    public static OkHttpClient resetPasswordClient;

    public ResetPasswordRequest(String email, Context context) {
        super("api/passwords", context);
        // The context must implement OnGetAppListener; any other Context makes this cast throw
        // ClassCastException.
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("email", email);
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }

    @Override
    public String getAPIUrl() {
        // Resolves the base URL through PBLPreferencesUtils.getURLServer with a fixed address
        // argument, not through the Preferences server URL.
        return PBLPreferencesUtils.getURLServer("https://api.service.example");
    }

    @Override
    public OkHttpClient getClient() {
        if (resetPasswordClient == null) {
            resetPasswordClient = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }

        return resetPasswordClient;
    }
}
