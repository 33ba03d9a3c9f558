package com.tellalix;

/**
 * A request that is incomplete or inconsistent, found before it is sent.
 */
public class CardEaseXMLRequestException extends Exception {
    public CardEaseXMLRequestException() {
        super();
    }

    public CardEaseXMLRequestException(String message) {
        super(message);
    }

    public CardEaseXMLRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
