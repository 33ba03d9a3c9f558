package unnamed;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelGroups {
    public static NotificationChannelGroup newChannelGroup(String str, CharSequence charSequence) {
        // Builds a new group with this id and label.
        return new NotificationChannelGroup(str, charSequence);
    }
}
