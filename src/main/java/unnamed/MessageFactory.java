/*
 * Wraps the platform constructor of a MessagingStyle notification message, so callers supply the
 * text, timestamp and sender Person in one static call.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;

/**
 * Creates {@link android.app.Notification.MessagingStyle.Message} instances.
 */
public abstract class MessageFactory {

    public static Notification.MessagingStyle.Message createMessage(CharSequence messageText, long timestamp, Person sender) {
        return new Notification.MessagingStyle.Message(messageText, timestamp, sender);
    }
}
