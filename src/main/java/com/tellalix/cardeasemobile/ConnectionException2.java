package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConnectionErrorCode;

/**
 * An exception carrying the connection error code of a failed request.
 */
class ConnectionException2 extends Exception {

    /**
     * Public and final, so the code is fixed at construction and can be read directly or through
     * getErrorCode.
     */
    public final ConnectionErrorCode errorCode;

    public ConnectionErrorCode getErrorCode() {
        return errorCode;
    }

    public ConnectionException2(ConnectionErrorCode aErrorCode) {
        errorCode = aErrorCode;
    }

    /**
     * The serialVersionUID must stay the same for serialized forms of this exception to keep
     * loading.
     */
    private static final long serialVersionUID = -1975756323481174984L;

}
