/*
 * Helpers that combine, narrow and invoke l loggers.
 */
package unnamed;

import io.renbeza.client.meta.logging2.c;
import io.renbeza.client.meta.logging2.i;
import io.renbeza.client.meta.logging2.j0;
import io.renbeza.client.meta.logging2.l;
import io.renbeza.client.meta.logging2.p;
import io.renbeza.client.meta.logging2.t;

public abstract class LoggerHelpers {
    public static l wrapIfChanged(l main, l secondary) {
        // main is returned unchanged when secondary is null or the same object; otherwise a c
        // wrapping both is built only if levels.c() differs from levels.k().a().
        if (secondary != main && secondary != null) {
            i levels = t.a(secondary.getOptions(), null, 1, null);
            if (levels.c() != levels.k().a()) {
                return new c(main, secondary);
            }
        }
        return main;
    }

    public static l castTo(l log, Class cls) {
        // A null log, or one that is not an instance of cls, yields null rather than an exception.
        return cls.isInstance(log) ? (l) cls.cast(log) : null;
    }

    public static void logWithDefaults(l logger, p options, j0 tag, String message, Throwable error, Object[] args, int mask, Object defaultFlag) {
        if (defaultFlag != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        }
        // Bit 8 of mask drops the error: mask 8 or 9 passes null, and mask 0 or 1 passes error. A
        // non-null defaultFlag throws before anything is logged.
        logger.a(options, tag, message, (mask & 8) != 0 ? null : error, args);
    }
}
