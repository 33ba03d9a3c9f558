package com.galmelor.poslib.sync;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Pusher "cart_paid" events of the location channel: handed to SyncServicePusher.onCardPaid.
 */
class CartPaidListener implements SubscriptionEventListener {

    public final SyncServicePusher syncServicePusher;

    CartPaidListener(SyncServicePusher syncServicePusher) {
        this.syncServicePusher = syncServicePusher;
    }

    @Override
    public void onEvent(PusherEvent event) {
        syncServicePusher.onCardPaid(event);
    }
}
