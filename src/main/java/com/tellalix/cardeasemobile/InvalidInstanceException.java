package com.tellalix.cardeasemobile;

/** Thrown by a command on a CardEaseMobile instance that a TMS update has replaced. */
public class InvalidInstanceException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public InvalidInstanceException() {
        super("This CardEaseMobile instance has been replaced: fetch it again");
    }
}
