package com.tellalix.cardeasemobile;

/** An interval setting that cannot be parsed. */
public class IntervalFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public IntervalFormatException() {
    }

    public IntervalFormatException(Throwable cause) {
        super(cause);
    }
}
