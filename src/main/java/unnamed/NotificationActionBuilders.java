/*
 * Starts an Android Notification.Action.Builder from an icon, a title and the PendingIntent that
 * is sent when the action is chosen.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public abstract class NotificationActionBuilders {
    public static Notification.Action.Builder newActionBuilder(Icon icon, CharSequence title,
                                                               PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }
}
