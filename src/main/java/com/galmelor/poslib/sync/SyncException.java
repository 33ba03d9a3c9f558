package com.galmelor.poslib.sync;

/**
 * A table sync that did not complete.
 */
public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }
}
