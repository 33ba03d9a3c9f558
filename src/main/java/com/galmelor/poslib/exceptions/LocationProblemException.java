package com.galmelor.poslib.exceptions;

/**
 * Another device answered for a different location than this terminal's.
 */
public class LocationProblemException extends RuntimeException {

    public LocationProblemException(String message) {
        super(message);
    }
}
