package com.tellalix.cardeasemobile;

/** Bytes that could not be written to the PIN pad link. */
public class CommsWriteException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommsWriteException() {
    }
}
