/*
 * Blocks or unblocks a client with an authenticated form PUT to api/clients/block, sending the
 * client user id and blocked as "true" or "false". The base URL follows the authorized PUT
 * parent's order, and one static client with 10 s connect and 20 s read timeouts is built for all
 * instances.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BlockClientRequest extends BistroPutAuthorizedRequest {

    /**
     * Created on the first getClient call and reused afterwards, so later timeout values do not
     * reach it.
     */
    public static OkHttpClient client;

    public BlockClientRequest(POSlibApp context, String clientUserId, boolean isBlock) {
        super("api/clients/block", Preferences.getPreferences().getAccessToken(), context);
        addParam("client_user_id", clientUserId);
        addParam("blocked", Boolean.toString(isBlock));
    }

    @Override
    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }
}
