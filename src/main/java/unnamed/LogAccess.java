package unnamed;

import io.renbeza.client.meta.logging2.d0;
import io.renbeza.client.meta.logging2.o;

public abstract class LogAccess {
    /**
     * Returns the log only when level is non-null and the log accepts that level; otherwise
     * returns null.
     */
    public static d0 getLogIfLevelEnabled(o receiver, Integer level) {
        d0 log = receiver.getLog();
        return level != null && log.a(level.intValue()) ? log : null;
    }

    public static int getLogLevel(o receiver) {
        return receiver.getLog().c();
    }

    public static String getLogName(o receiver) {
        return receiver.getLog().b();
    }
}
