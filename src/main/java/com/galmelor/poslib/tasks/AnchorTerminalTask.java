/*
 * Anchors this terminal to a location on a background thread. It posts a start notice to the main
 * thread, sends AnchorTerminalRequest with the user's credentials, location and source, and turns
 * the JSON reply plus the credentials into a new Preferences record. That record is persisted and
 * saved, the minimum time and the server URL are stored globally, and the listener gets the record
 * on the main thread together with the location. Any exception is logged and the listener gets
 * null instead, so callers have to handle both outcomes.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.interfaces.OnAccessTokenRetrievedListener;
import com.galmelor.poslib.sync.requests.login.AnchorTerminalRequest;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.UserCredentials;

import java.util.UUID;

import org.json.JSONObject;

public class AnchorTerminalTask extends Thread implements Constants {

    public static final String TAG = AnchorTerminalTask.class.getName();

    public final POSlibApp app;
    public final UserCredentials credentials;
    public final Location location;
    public final PushableAbstractBean.Source source;
    public final OnAccessTokenRetrievedListener tokenListener;
    public final Handler mainHandler;

    public AnchorTerminalTask(POSlibApp app, OnAccessTokenRetrievedListener listener,
                              UserCredentials credentials, Location location,
                              PushableAbstractBean.Source source) {
        super();
        this.app = app;
        this.tokenListener = listener;
        this.credentials = credentials;
        this.location = location;
        this.source = source;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reached on the main thread through postTokenRetrieved; preferences is null when anchoring
     * failed.
     */
    public final void notifyTokenRetrieved(Preferences preferences) {
        tokenListener.onAccessTokenRetrieved(preferences, location);
    }

    public final void postTokenRetrieved(Preferences preferences) {
        mainHandler.post(() -> notifyTokenRetrieved(preferences));
    }

    public final void notifyTokenStarted() {
        // Both this and the result are posted to the same main-thread handler in order, so the
        // listener always sees the start before the result.
        mainHandler.post(tokenListener::accessTokenRetrievedStared);
    }

    @Override
    public void run() {
        notifyTokenStarted();
        PBLUtils.setThreadName(this);

        try {
            AnchorTerminalRequest request = new AnchorTerminalRequest(credentials, location, source, app);
            final JSONObject response = request.getResponseObject();
            Preferences prefs = new Preferences();
            // The reply must contain terminal_short_id, assets_url, private_token, access_token,
            // upmenu_url, min_date and pusher_data; if any is missing, getString, getLong or
            // getJSONObject throws JSONException, and control goes to the catch below. server_url
            // is optional. A malformed user id makes UUID.fromString throw, which also ends in the
            // null callback.
            prefs.setTerminalShortId(response.getString("terminal_short_id"))
                    .setAssetsUrl(response.getString("assets_url"))
                    .setPrivateToken(response.getString("private_token"))
                    .setAccessToken(response.getString("access_token"))
                    .setClientID(credentials.getClientId())
                    .setClientSecret(credentials.getClientSecret())
                    .setGrantKey(credentials.getGrantKey())
                    .setLocation(location)
                    .setUserId(UUID.fromString(credentials.getUserId()))
                    .setEmail(credentials.getEmail())
                    .setLoggedUser(credentials.getEmail())
                    .setUpMenuUrl(response.getString("upmenu_url"))
                    .setServerUrl(response.has("server_url") ? response.getString("server_url") :
                            PBLPreferencesUtils.getURLServer("https://api.restaurant-cloud.example"))
                    .setTableNumber(location.getTablesNumber())
                    .setLogged(false)
                    .setMinTime(response.getLong("min_date"))
                    .setPusherOptions(response.getJSONObject("pusher_data").toString())
                    .persist();

            POSlibApp.setMinTime(prefs.getMinTime());
            // Stores through putURLServer the same choice made for setServerUrl: the reply's
            // server_url when present, otherwise whatever getURLServer returns for the default
            // host.
            PBLPreferencesUtils.putURLServer(response.has("server_url") ?
                    response.getString("server_url") :
                    PBLPreferencesUtils.getURLServer("https://api.restaurant-cloud.example"));

            // save runs only after persist, setMinTime and putURLServer have succeeded.
            // removePreferences follows it, and the listener then gets this local prefs object.
            prefs.save();
            Preferences.removePreferences();
            postTokenRetrieved(prefs);
        } catch (Exception e) {
            Log.e(TAG, "unable to sign in to server" + e.toString(), e);
            // The listener gets null both when the request fails and when reading or storing the
            // reply throws.
            postTokenRetrieved(null);
        }
    }
}
