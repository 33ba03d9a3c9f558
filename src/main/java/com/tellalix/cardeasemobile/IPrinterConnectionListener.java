package com.tellalix.cardeasemobile;

/** Told whether the receipt printer connected. */
public interface IPrinterConnectionListener {

    void connectionSuccessful();

    void connectionFailed(CardEaseMobileErrorCode.PortCommsConnectionErrorCode errorCode);
}
