package com.tellalix.cardeasemobile;

/** A PIN pad link that fails while a command is read or written. */
public class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandException() {
    }
}
