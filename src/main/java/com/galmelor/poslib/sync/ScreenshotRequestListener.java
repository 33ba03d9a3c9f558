package com.galmelor.poslib.sync;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Pusher "get_screenshot" events of the location channel: handed to SyncServicePusher.handleScreenshotRequest.
 */
class ScreenshotRequestListener implements SubscriptionEventListener {

    public final SyncServicePusher syncServicePusher;

    ScreenshotRequestListener(SyncServicePusher syncServicePusher) {
        this.syncServicePusher = syncServicePusher;
    }

    @Override
    public void onEvent(PusherEvent event) {
        syncServicePusher.handleScreenshotRequest(event);
    }
}
