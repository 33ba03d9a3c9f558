/*
 * Creates a new Android decorated media custom view notification style, otherwise left
 * unconfigured.
 */
package unnamed;

import android.app.Notification;

public abstract class DecoratedMediaStyles {
    public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
