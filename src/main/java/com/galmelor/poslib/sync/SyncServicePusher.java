/*
 * Connects to a Pusher websocket for the app's current location and turns the channel's events
 * into Android broadcasts and app state updates. The constructor reads JSON connection options
 * from the stored Preferences and connects. It then subscribes to a channel named from the domain
 * and location id, and binds six event names to listener objects that are each given this
 * instance. Every connection state change is copied into the app. If a precondition is missing or
 * setup throws, pusher is left null, which isPusherAvailable reports. The event handlers parse the
 * event's JSON data and log parse errors instead of throwing.
 */
package com.galmelor.poslib.sync;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.FirebaseContainer;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.generated.UserNotificationTableWelroRia;

class SyncServicePusher {

    public static final String LOG_TAG = SyncServicePusher.class.getSimpleName();

    /**
     * Null when the constructor's preconditions failed or setup threw, so callers must check
     * isPusherAvailable before using it directly.
     */
    public Pusher pusher;

    public POSlibApp app;

    public SyncServicePusher(POSlibApp app) {
        this.app = app;
        Preferences prefs = Preferences.getPreferences();
        // All four values must be present; otherwise no connection is made and no events are ever
        // received.
        if (this.app != null && this.app.getCurrentLocation() != null && prefs != null && prefs.getPusherOptions() != null) {
            try {
                // The options JSON must contain host, ssl, client_port and key; any missing key
                // throws a JSONException that the outer catch turns into a null pusher.
                JSONObject pusherOptions = new JSONObject(prefs.getPusherOptions());
                PusherOptions options = new PusherOptions();

                options.setHost(pusherOptions.getString("host"));
                // The ssl flag only decides which setter gets client_port, so the same port number
                // becomes either the secure or the plain websocket port.
                if (pusherOptions.getBoolean("ssl")) {
                    options.setWssPort(pusherOptions.getInt("client_port"));
                    options.setEncrypted(true);
                } else {
                    options.setWsPort(pusherOptions.getInt("client_port"));
                    options.setEncrypted(false);
                }

                // Read once at construction, so a later pull_interval event that changes the
                // static value does not alter this connection's timeout.
                options.setActivityTimeout(POSlibApp.LONG_SYNC_INTERVAL);
                // Pong timeout in milliseconds: 1000 * 10 = 10000, i.e. ten seconds.
                options.setPongTimeout(1000 * 10);

                pusher = new Pusher(pusherOptions.getString("key"), options);

                // Registered for ConnectionState.ALL, so the app receives every transition, not
                // only connect and disconnect.
                pusher.connect(new ConnectionEventListener() {
                    @Override
                    public void onConnectionStateChange(ConnectionStateChange change) {
                        if (change.getCurrentState() == ConnectionState.CONNECTED) {
                            Log.i(LOG_TAG, "Pusher connected!!");
                        } else {
                            Log.i(LOG_TAG, "Pusher: " + change.getCurrentState().toString());
                        }
                        SyncServicePusher.this.app.setPusherState(change.getCurrentState());
                        SyncServicePusher.this.app.refreshPusherState();
                    }

                    @Override
                    public void onError(String message, String code, Exception e) {
                        Log.e(LOG_TAG, "There was a problem connecting!", e);
                    }
                }, ConnectionState.ALL);

                // Channel name is the domain, a dash, then the location id; for example domain
                // "shop" and location 42 give "shop-42".
                Channel channel = pusher.subscribe(PBLNetworkUtils.getDomain(app) + "-" + app.getCurrentLocation().getId().toString());

                // Each event name gets its own listener object, and each listener holds a
                // reference to this pusher wrapper.
                channel.bind("pull_request", new PullRequestListener(this));

                channel.bind("waiter_notification", new WaiterNotificationListener(this));

                channel.bind("cart_event", new CartEventListener(this));

                channel.bind("cart_paid", new CartPaidListener(this));

                channel.bind("get_screenshot", new ScreenshotRequestListener(this));

                channel.bind("notification", new NotificationEventListener(this));

            } catch (Exception ex) {
                // Any failure during option parsing, connecting or binding is logged, and the
                // whole instance is then treated as unavailable.
                Log.e(LOG_TAG, ex.toString(), ex);
                pusher = null;
            }
        } else {
            pusher = null;
        }
    }

    /**
     * Reconnects only when a pusher exists and is not already CONNECTED, so repeated calls while
     * connected do nothing.
     */
    public void reconnect() {
        if (pusher != null && pusher.getConnection() != null && pusher.getConnection().getState() != ConnectionState.CONNECTED) {
            pusher.connect();
        }
    }

    /**
     * Requires a non-null pusher; callers should check isPusherAvailable first.
     */
    public void disconnect(){
        pusher.disconnect();
    }

    /**
     * The "source" key is required; without it the JSONException is logged and no sync broadcast
     * is sent.
     */
    public final void syncOnDemand(PusherEvent event) {
        try {
            JSONObject data = new JSONObject(event.getData());

            String pushTerminalShortId = data.getString("source");

            if (data.has("pull_interval")) {
                // Overwrites the static interval shared across the app, so it affects every later
                // reader of LONG_SYNC_INTERVAL.
                POSlibApp.LONG_SYNC_INTERVAL = data.getInt("pull_interval");
            }

            // A "web" source always triggers a sync. Any other source triggers one only when it
            // differs from this terminal's short id, so the terminal that sent the push gets no
            // broadcast.
            if ("web".equals(pushTerminalShortId)) {
                Intent i = new Intent("sync_on_demand_pusher");
                app.sendBroadcast(i);
            } else {
                try {
                    // Failures such as missing preferences are logged here and suppress only the
                    // broadcast, not the final log line.
                    if (!Preferences.getPreferences().getTerminalShortId().equals(String.valueOf(pushTerminalShortId))) {
                        Intent i = new Intent("sync_on_demand_pusher");
                        app.sendBroadcast(i);
                    }
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.toString(), ex);
                }
            }
            Log.w(LOG_TAG, "New event: " + event.getData());
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }

    }

    public final void handleUserNotification(PusherEvent event) {
        // When the communicator module is disabled for the location, the event is dropped without
        // logging.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator, app.getCurrentLocation())) {
            try {
                JSONObject data = new JSONObject(event.getData());

                if (data.has("user_notification")) {
                    // Parsed with the shared bean date format; events without a user_notification
                    // key are ignored.
                    UserNotification uan = UserNotificationTableWelroRia.parseBean(data.getJSONObject("user_notification"), AbstractBean.getDateFormat());

                    uan.rewriteFromPayload();
                    uan.persist();

                    // The broadcast extra is a JSON array string holding the one new notification
                    // id.
                    JSONArray dataJSONArray = new JSONArray();
                    dataJSONArray.put(uan.getId().toString());

                    Intent i = new Intent();
                    i.putExtra("bundle_user_notifications", dataJSONArray.toString());

                    i.setAction("action_sync_new_user_alerts");
                    app.sendBroadcast(i);

                    // Notification state is recomputed and pushed only when a state listener is
                    // registered.
                    if (app.getOnNotificationChangeState() != null) {
                        app.setNotificationState(PBLUtils.checkNotificationState(app, uan));
                        app.getOnNotificationChangeState().onNotificationState(app.getNotificationState(), false);
                    }

                    // Check user notification type and receiver
                    if (uan.getType() == UserNotification.UserAlertType.waiter && uan.getReceiverUserId() == null
                            && PBLPreferencesUtils.isShowCallWaiter()) {
                        app.sendBroadcast(new Intent("action_new_call_waiter"));
                        app.getSoundManager().playNotificationsSound();
                    }
                    if (uan.getType() == UserNotification.UserAlertType.reservation && uan.getReceiverUserId() == null
                            && PBLPreferencesUtils.isShowReservation()) {
                        app.sendBroadcast(new Intent("action_new_reservation"));
                    }
                    // The three type checks are independent and each requires no receiver user
                    // plus its own preference flag. A sound is played for waiter calls and online
                    // reservations but not for plain reservations.
                    if (uan.getType() == UserNotification.UserAlertType.public_api
                            && uan.getPublicApiTarget() == Target.reservation
                            && uan.getReceiverUserId() == null
                            && PBLPreferencesUtils.isShowReservationOnline()) {
                        app.sendBroadcast(new Intent("action_new_reservation_online"));
                        app.getSoundManager().playNotificationsSound();
                    }
                }

            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.toString(), ex);
            }
        }
    }

    public final void refreshCart(PusherEvent event) {
        try {
            // The event payload is not read. If the cart check throws, the refresh broadcast is
            // skipped and the error is logged.
            SyncCartThread.checkCartFromEvent();

            Intent i = new Intent("action_refresh_cart");
            app.sendBroadcast(i);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Requires an "id" key and sends two broadcasts in order: the paid notice carrying the cart
     * id, then a general cart refresh.
     */
    public final void onCardPaid(PusherEvent event) {
        try {
            JSONObject data = new JSONObject(event.getData());

            String cart_id = data.getString("id");

            Intent i = new Intent("action_card_paid");
            i.putExtra("bundle_cart_id", cart_id);
            app.sendBroadcast(i);

            Intent ii = new Intent("action_refresh_cart");
            app.sendBroadcast(ii);

            Log.w(LOG_TAG, "New event: " + event.getData());
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }
    }

    public final void handleScreenshotRequest(PusherEvent event) {
        try {
            JSONObject data = new JSONObject(event.getData());

            String terminalShortId = data.getString("terminal_short_id");
            // Only the terminal whose short id matches acts, sending screenshot and network-info
            // broadcasts; the others just log the event.
            if (app.getTerminalShortId().equals(terminalShortId)) {
                Intent i = new Intent("action_get_screenshot");
                app.sendBroadcast(i);
                Intent k = new Intent("action_create_network_info");
                app.sendBroadcast(k);
            }

            Log.w(LOG_TAG, "New event: " + event.getData());
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }
    }

    public final void showPusherNotification(PusherEvent event) {
        try {
            // All five keys are read with getString, so a payload missing any of them, even
            // assetsUrl or url, throws and no notification is shown.
            JSONObject data = new JSONObject(event.getData());

            String pushTerminalShortId = data.getString("source");
            String title = data.getString("title");
            String body = data.getString("body");
            String assetsUrl = data.getString("assetsUrl");
            String url = data.getString("url");

            if (title != null && body != null) {
                Intent dataIntent = new Intent("notification_data");
                dataIntent.putExtra("notification_data", new FirebaseContainer(title, body, assetsUrl, url));

                // An "all" source reaches every terminal; any other source is shown only on
                // terminals whose short id differs from it.
                if ("all".equals(pushTerminalShortId)) {
                    app.sendBroadcast(dataIntent);
                } else {
                    try {
                        if (!Preferences.getPreferences().getTerminalShortId().equals(String.valueOf(pushTerminalShortId))) {
                            app.sendBroadcast(dataIntent);
                        }
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, ex.toString(), ex);
                    }
                }
            }

            Log.w(LOG_TAG, "New event: " + event.getData());
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }
    }

    /**
     * True only when the constructor completed setup without failure.
     */
    public boolean isPusherAvailable(){
        return (pusher != null);
    }
}
