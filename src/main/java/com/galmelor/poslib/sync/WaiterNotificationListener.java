package com.galmelor.poslib.sync;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Pusher "waiter_notification" events of the location channel: handed to SyncServicePusher.handleUserNotification.
 */
class WaiterNotificationListener implements SubscriptionEventListener {

    public final SyncServicePusher syncServicePusher;

    WaiterNotificationListener(SyncServicePusher syncServicePusher) {
        this.syncServicePusher = syncServicePusher;
    }

    @Override
    public void onEvent(PusherEvent event) {
        syncServicePusher.handleUserNotification(event);
    }
}
