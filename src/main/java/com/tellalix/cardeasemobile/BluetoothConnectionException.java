package com.tellalix.cardeasemobile;

/** A Bluetooth link to a PIN pad or printer that cannot be opened. */
public class BluetoothConnectionException extends ConnectionException {

    private static final long serialVersionUID = 1L;

    public BluetoothConnectionException(CardEaseMobileErrorCode.PortCommsConnectionErrorCode errorCode) {
        super(errorCode);
    }

    public CardEaseMobileErrorCode.PortCommsConnectionErrorCode getBluetoothConnectionErrorCode() {
        return getPortCommsConnectionErrorCode();
    }
}
