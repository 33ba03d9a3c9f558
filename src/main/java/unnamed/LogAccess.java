/*
 * Reads from a Loggable's Log2. getLogIfLevelEnabled returns the log only when level is non-null
 * and log.isEnabledAt accepts it, otherwise null; the other two methods return getValue and
 * getTag.
 */
package unnamed;

import io.renbeza.client.meta.logging2.Log2;
import io.renbeza.client.meta.logging2.Loggable;

public abstract class LogAccess {
    public static Log2 getLogIfLevelEnabled(Loggable receiver, Integer level) {
        Log2 log = receiver.getLog();
        return level != null && log.isEnabledAt(level.intValue()) ? log : null;
    }

    public static int getLogLevel(Loggable receiver) {
        return receiver.getLog().getValue();
    }

    public static String getLogName(Loggable receiver) {
        return receiver.getLog().getTag();
    }
}
