/*
 * Creates an Android notification messaging style for the given person.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;

public abstract class MessagingStyles {
    public static Notification.MessagingStyle create(Person person) {
        return new Notification.MessagingStyle(person);
    }
}
