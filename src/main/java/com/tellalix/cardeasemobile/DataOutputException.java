package com.tellalix.cardeasemobile;

/**
 * Thrown when a data output error occurs. The cause is given by the
 * data output error code.
 */
public class DataOutputException extends Exception {

    public final CardEaseMobileErrorCode.DataOutputErrorCode dataOutputErrorCode;

    private static final long serialVersionUID = 8863422477232468946L;

    /**
     * The code is kept as given, and null is not rejected.
     */
    public DataOutputException(CardEaseMobileErrorCode.DataOutputErrorCode code) {
        this.dataOutputErrorCode = code;
    }

    /**
     * Represents the specific data output error code.
     */
    public CardEaseMobileErrorCode.DataOutputErrorCode getDataOutputErrorCode() {
        return dataOutputErrorCode;
    }
}
