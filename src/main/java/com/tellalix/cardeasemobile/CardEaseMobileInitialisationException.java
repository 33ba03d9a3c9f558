package com.tellalix.cardeasemobile;

/** Thrown when the library is used before CardEaseMobile.initialise() has completed. */
public class CardEaseMobileInitialisationException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public CardEaseMobileInitialisationException(String message) {
        super(message);
    }
}
