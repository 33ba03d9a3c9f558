/*
 * Creates an Android notification channel group from an id and a user-visible name.
 */
package unnamed;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelGroups {
    public static NotificationChannelGroup newChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
