package com.galmelor.poslib.interfaces;

import java.util.UUID;

/** The app's kitchen views (KDS, presentation): told when an order changed, to refresh it. */
public interface KitchenBroadcastReceiverInterface {
    void orderChanged(UUID orderId, UUID handlerId);

    /** Stops the servers the kitchen views run for other devices. */
    void stopServers();
}
