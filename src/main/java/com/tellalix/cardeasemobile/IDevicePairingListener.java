package com.tellalix.cardeasemobile;

/** Told whether pairing with a Bluetooth device succeeded. */
public interface IDevicePairingListener {

    void pairingCompleted(boolean success);
}
