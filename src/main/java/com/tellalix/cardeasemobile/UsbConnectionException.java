package com.tellalix.cardeasemobile;

/** A USB link to a PIN pad that cannot be opened. */
public class UsbConnectionException extends ConnectionException {

    private static final long serialVersionUID = 1L;

    public UsbConnectionException(CardEaseMobileErrorCode.PortCommsConnectionErrorCode errorCode) {
        super(errorCode);
    }
}
