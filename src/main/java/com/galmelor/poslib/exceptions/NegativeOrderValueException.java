package com.galmelor.poslib.exceptions;

/**
 * An order would be worth less than nothing, e.g. a discount larger than its open value.
 */
public class NegativeOrderValueException extends RuntimeException {

    public NegativeOrderValueException() {
        super();
    }
}
