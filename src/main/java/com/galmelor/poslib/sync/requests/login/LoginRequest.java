package com.galmelor.poslib.sync.requests.login;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.sync.requests.BistroPostRequest;
import com.galmelor.poslib.tasks.LoginTask;
import com.galmelor.poslib.utils.UserCredentials;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A request object that encapsulates the API for login.
 */
public class LoginRequest extends BistroPostRequest {

    /**
     * Shared by every instance of this request; built lazily on the first getClient() call and
     * reused afterwards.
     */
    public static OkHttpClient httpClient;

    /**
     * Creates request object to login to service.
     * @param app Application context.
     * @param credentials User credentials.
     */
    public LoginRequest(POSlibApp app, UserCredentials credentials) {
        // Email and password are exchanged for a grant key. The grant key and client id are what
        // the other login requests send.
        super("api/get_grant_key", app);
        addParam("email", credentials.getEmail());
        addParam("password", credentials.getPassword());
        final String clientId = LoginTask.getClientId(app);
        // When no client id is available the parameter is left out, so the server receives only
        // the email and password.
        if(clientId != null) addParam("client_id", clientId);
    }

    /**
     * Creates request object to login to service.
     * @param app Application context.
     * @param credentials User credentials.
     * @param userToken Additional user token.
     */
    public LoginRequest(POSlibApp app, UserCredentials credentials, String userToken) {
        // The same as the constructor above, but it also passes the user token to the superclass.
        super("api/get_grant_key", app, userToken);
        addParam("email", credentials.getEmail());
        addParam("password", credentials.getPassword());
        final String clientId = LoginTask.getClientId(app);
        if(clientId != null) addParam("client_id", clientId);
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
