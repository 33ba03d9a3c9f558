/*
 * Creates a new Android decorated custom view notification style with no further setup.
 */
package unnamed;

import android.app.Notification;

public abstract class DecoratedCustomViewStyles {
    public static Notification.DecoratedCustomViewStyle newDecoratedCustomViewStyle() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
