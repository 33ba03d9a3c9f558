package com.galmelor.poslib.interfaces;

/**
 * Events of an ACR1255U Bluetooth card reader connection.
 */
public interface Acr1255ConnectionListener {
    void onSuccessAuthorization(byte[] serverKey);

    void onCodeRead(String number);

    void onNoCode();

    void onError();
}
