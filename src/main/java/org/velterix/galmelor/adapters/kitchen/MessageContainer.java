package org.velterix.galmelor.adapters.kitchen;

import java.util.UUID;

/**
 * A message for the kitchen page that waits until the page has taken the previous one: its text,
 * when it was queued, and the page client that caused it.
 */
public class MessageContainer {
    private final String message;
    private final long time;
    private final UUID source;

    public MessageContainer(String message, long time, UUID source) {
        this.message = message;
        this.time = time;
        this.source = source;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public UUID getSource() {
        return source;
    }
}
