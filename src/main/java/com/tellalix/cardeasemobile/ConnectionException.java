package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConnectionErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.PortCommsConnectionErrorCode;

/**
 * An exception carrying the connection error code of a failed request, or the port error code of
 * a PIN pad that could not be reached.
 */
public class ConnectionException extends Exception {

    /**
     * Public and final, so the code is fixed at construction and can be read directly or through
     * getErrorCode.
     */
    public final ConnectionErrorCode errorCode;

    public ConnectionErrorCode getErrorCode() {
        return errorCode;
    }

    public final PortCommsConnectionErrorCode portCommsConnectionErrorCode;

    public PortCommsConnectionErrorCode getPortCommsConnectionErrorCode() {
        return portCommsConnectionErrorCode;
    }

    public ConnectionException(ConnectionErrorCode aErrorCode) {
        errorCode = aErrorCode;
        portCommsConnectionErrorCode = null;
    }

    public ConnectionException(PortCommsConnectionErrorCode aErrorCode) {
        errorCode = null;
        portCommsConnectionErrorCode = aErrorCode;
    }

    /**
     * The serialVersionUID must stay the same for serialized forms of this exception to keep
     * loading.
     */
    private static final long serialVersionUID = -1975756323481174984L;

}
