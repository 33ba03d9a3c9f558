package com.galmelor.poslib.sync;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Pusher "pull_request" events of the location channel: handed to SyncServicePusher.syncOnDemand.
 */
class PullRequestListener implements SubscriptionEventListener {

    public final SyncServicePusher syncServicePusher;

    PullRequestListener(SyncServicePusher syncServicePusher) {
        this.syncServicePusher = syncServicePusher;
    }

    @Override
    public void onEvent(PusherEvent event) {
        syncServicePusher.syncOnDemand(event);
    }
}
