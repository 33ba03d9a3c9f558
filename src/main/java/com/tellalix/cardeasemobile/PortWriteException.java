package com.tellalix.cardeasemobile;

/** A command frame that could not be written to the PIN pad port. */
public class PortWriteException extends CommandException {

    private static final long serialVersionUID = 1L;

    public PortWriteException() {
    }
}
