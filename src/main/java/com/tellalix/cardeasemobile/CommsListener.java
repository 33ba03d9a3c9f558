package com.tellalix.cardeasemobile;

/** Told when a PIN pad link opens or closes. */
interface CommsListener {
    void onConnectionChanged(boolean connected);

    void onDisconnected();
}
