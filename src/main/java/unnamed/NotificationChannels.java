/*
 * Constructs an Android NotificationChannel from its id, user-visible name and importance level.
 */
package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    public static NotificationChannel newChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

}
