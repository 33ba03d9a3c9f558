package com.tellalix.cardeasemobile;

/** Bytes that could not be written to the PIN pad link. */
public class CommsWriteException extends PortWriteException {

    private static final long serialVersionUID = 1L;

    public CommsWriteException() {
    }
}
