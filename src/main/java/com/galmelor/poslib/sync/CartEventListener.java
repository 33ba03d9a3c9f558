package com.galmelor.poslib.sync;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Pusher "cart_event" events of the location channel: handed to SyncServicePusher.refreshCart.
 */
class CartEventListener implements SubscriptionEventListener {

    public final SyncServicePusher syncServicePusher;

    CartEventListener(SyncServicePusher syncServicePusher) {
        this.syncServicePusher = syncServicePusher;
    }

    @Override
    public void onEvent(PusherEvent event) {
        syncServicePusher.refreshCart(event);
    }
}
