/*
 * Issues an authorized PUT to a single deposit's path, using the access token the caller passes
 * in. It adds no parameters of its own. One static OkHttpClient with 20 s connect and 5 s read
 * timeouts is created on first use and shared.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientDepositSettleRequest extends BistroPutAuthorizedRequest {

    public static OkHttpClient client;

    public ClientDepositSettleRequest(String access_token, String deposit, Context appContext) {
        // The deposit string is joined onto the path as it is, so "42" gives "api/deposits/42".
        super(
                "api/deposits/"+deposit,
                access_token,
                appContext
        );
    }

    @Override
    public int getTimeout() {
        return 20000;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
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
