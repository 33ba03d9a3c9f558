/*
 * Provides a message getter that returns null for every logging event.
 */
package unnamed;

import org.slf4j.event.LoggingEvent;

public abstract class LoggingEvents {
    public static String getMessage(LoggingEvent loggingEvent) {
        return null;
    }
}
