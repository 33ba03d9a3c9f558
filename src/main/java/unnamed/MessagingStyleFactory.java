package unnamed;

import android.app.Notification;

/**
 * Creates {@link android.app.Notification.MessagingStyle} instances.
 */
public abstract class MessagingStyleFactory {

    /**
     * Creates a {@link android.app.Notification.MessagingStyle} for the given user display name.
     */
    public static Notification.MessagingStyle newMessagingStyle(CharSequence userDisplayName) {
            // Builds a new style for each call; nothing is cached.
            return new Notification.MessagingStyle(userDisplayName);
    }
}
