package com.galmelor.poslib.sync;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Pusher "notification" events of the location channel: handed to SyncServicePusher.showPusherNotification.
 */
class NotificationEventListener implements SubscriptionEventListener {

    public final SyncServicePusher syncServicePusher;

    NotificationEventListener(SyncServicePusher syncServicePusher) {
        this.syncServicePusher = syncServicePusher;
    }

    @Override
    public void onEvent(PusherEvent event) {
        syncServicePusher.showPusherNotification(event);
    }
}
