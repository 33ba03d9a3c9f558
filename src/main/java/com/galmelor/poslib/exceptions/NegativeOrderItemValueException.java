package com.galmelor.poslib.exceptions;

/**
 * An order line would be worth less than nothing after its discounts.
 */
public class NegativeOrderItemValueException extends RuntimeException {

    public NegativeOrderItemValueException(String message) {
        super(message);
    }
}
