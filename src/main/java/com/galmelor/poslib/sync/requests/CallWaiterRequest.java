/*
 * Raises a waiter-call alert with an authenticated form POST to api/alerts on the server URL saved
 * in preferences. The four constructors pick the target fields: either a table id, or a room id
 * with a terminal short id. The source is sent as given or defaults to emenu, and the event is
 * always the CallWaiterType name. One static client with 5 s connect and 10 s read timeouts is
 * shared by all instances.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.CallWaiterType;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CallWaiterRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient client;

    public CallWaiterRequest(Context context,UUID tableId, CallWaiterType eventType, PushableAbstractBean.Source source) {
        super("api/alerts", Preferences.getPreferences().getAccessToken(), context);
        // tableId, eventType and source are dereferenced here, so none of them may be null.
        addParam("table_id", tableId.toString());
        addParam("source", source.name());
        addParam("event", eventType.name());
    }

    public CallWaiterRequest(Context context,UUID tableId, String suplementTableId, CallWaiterType eventType, PushableAbstractBean.Source source) {
        super("api/alerts", Preferences.getPreferences().getAccessToken(), context);
        // When suplementTableId is passed, the UUID is sent as room_id rather than table_id, so
        // the server receives room_id together with terminal_short_id.
        addParam("room_id", tableId.toString());
        addParam("terminal_short_id", suplementTableId);
        addParam("source", source.name());
        addParam("event", eventType.name());
    }

    public CallWaiterRequest(Context context,UUID tableId, String suplementTableId, CallWaiterType eventType) {
        super("api/alerts", Preferences.getPreferences().getAccessToken(), context);
        addParam("room_id", tableId.toString());
        addParam("terminal_short_id", suplementTableId);
        // With no source argument, the emenu enum value is sent by name.
        addParam("source", PushableAbstractBean.Source.emenu.name());
        addParam("event", eventType.name());
    }

    public CallWaiterRequest(Context context,UUID tableId, CallWaiterType eventType) {
        super("api/alerts", Preferences.getPreferences().getAccessToken(), context);
        addParam("table_id", tableId.toString());
        addParam("source", PushableAbstractBean.Source.emenu.name());
        addParam("event", eventType.name());
    }

    @Override
    public String getAPIUrl() {
        // Overrides the authorized parent, so the stage host and the PBLPreferencesUtils fallback
        // never apply here, and preferences must be non-null when the constructor runs.
        return Preferences.getPreferences().getServerUrl();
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
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }
}
