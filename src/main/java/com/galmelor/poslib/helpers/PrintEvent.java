package com.galmelor.poslib.helpers;

import com.galmelor.poslib.enums.ResponseStatus;

/**
 * The outcome of a printout, posted on the event bus.
 */
public class PrintEvent {

    public ResponseStatus status;

    public String message;

    public PrintEvent(ResponseStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
