package com.tellalix.cardeasemobile;

/** Told when a PIN pad link opens or closes. */
interface CommsListener {
    void onConnectionChanged(boolean connected);

    /** The link dropped after it was open; nothing to do unless the user of the link says so. */
    default void onDisconnected() {
    }
}
