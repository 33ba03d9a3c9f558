package com.tellalix;

/**
 * A gateway response that cannot be read.
 */
public class CardEaseXMLResponseException extends Exception {
    public CardEaseXMLResponseException() {
        super();
    }

    public CardEaseXMLResponseException(String message) {
        super(message);
    }

    public CardEaseXMLResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
