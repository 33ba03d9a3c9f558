/*
 * Forwards log calls to a logger, choosing err when a throwable is given and plain log when it is
 * null.
 */
package unnamed;

import io.renbeza.client.Logger;

import java.util.Arrays;

public abstract class LoggerCalls {
    public static Logger log(Logger logger, String message, Object... args) {
        // Passes a same-length copy of args; a null args array throws NullPointerException.
        return logger.log(message, Arrays.copyOf(args, args.length));
    }

    public static Logger logError(Logger logger, Throwable throwable, String message, Object... args) {
        if (throwable == null) {
            return logger.log(message, Arrays.copyOf(args, args.length));
        }
        return logger.err(throwable, message, Arrays.copyOf(args, args.length));
    }

    public static Logger withTag(Logger logger, String tag) {
        return logger.withTag(tag);
    }
}
