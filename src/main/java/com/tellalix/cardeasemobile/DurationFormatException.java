package com.tellalix.cardeasemobile;

/** A duration setting that cannot be parsed. */
public class DurationFormatException extends IntervalFormatException {

    private static final long serialVersionUID = 1L;

    public DurationFormatException() {
    }

    public DurationFormatException(Throwable cause) {
        super(cause);
    }
}
