package com.tellalix.cardeasemobile;

/**
 * Events of the connection to the PIN pad.
 */
public interface IPinPadConnectionListener {
    void connected(boolean result, CardEaseMobileErrorCode.PortCommsConnectionErrorCode portCommsConnectionErrorCode);

    void disconnected();

    void initialisationCompleted(boolean result, CardEaseMobileErrorCode cardEaseMobileErrorCode);

    void rebootingDevice(boolean result);

    void updatingConfiguration();
}
