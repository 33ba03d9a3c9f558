package com.galmelor.poslib.sync;

/**
 * A sync failure the server answered for (a refused push): logged by the sync loop, which
 * retries on its next cycle.
 */
public class HandledSyncException extends Exception {

    public HandledSyncException(String message) {
        super(message);
    }
}
