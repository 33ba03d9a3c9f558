package com.galmelor.poslib.sync.requests.login;

import android.content.Context;

import com.galmelor.poslib.sync.requests.BistroPostRequest;
import com.galmelor.poslib.utils.UserCredentials;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A request object that encapsulates the API to pull locations from server.
 */
public class PullLocationsRequest extends BistroPostRequest {

    /**
     * Shared by every instance of this request; built lazily on the first getClient() call and
     * reused afterwards.
     */
    public static OkHttpClient httpClient;

    /**
     * Creates request object to get pull locations.
     * @param context Application context.
     * @param credentials User credentials.
     */
    public PullLocationsRequest(Context context, UserCredentials credentials) {
        // The request sends the user id, grant key and client id from the credentials, so those
        // must be filled in first, for example from a LoginRequest.
        super("api/pull_user_locations", context);
        addParam("user_id", credentials.getUserId());
        addParam("grant_key", credentials.getGrantKey());
        addParam("client_id", credentials.getClientId());
    }

    /**
     * Creates request object to get pull locations.
     * @param context Application context.
     * @param credentials User credentials.
     * @param userToken Additional user token.
     */
    public PullLocationsRequest(Context context, UserCredentials credentials, String userToken) {
        // The same parameters as the constructor above, but it also passes the user token to the
        // superclass.
        super("api/pull_user_locations", context, userToken);
        addParam("user_id", credentials.getUserId());
        addParam("grant_key", credentials.getGrantKey());
        addParam("client_id", credentials.getClientId());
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
