/*
 * Static helpers over a d0 logger. A few forward maps or flush its delegate, and most turn a mask
 * of default bits into concrete arguments before calling an a, b or c overload and returning its
 * d0. Each defaulting helper first rejects a non-null handler with UnsupportedOperationException
 * naming its target function.
 */
package unnamed;

import io.renbeza.client.meta.logging2.d0;
import io.renbeza.client.meta.logging2.e;
import io.renbeza.client.meta.logging2.g;

import java.io.Flushable;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public abstract class LoggerDefaults {
    public static boolean hasLevel(d0 log, int level) {
        return log.a(level);
    }

    public static d0 unwrap(d0 log) {
        return log;
    }

    /**
     * Wraps c and valueFormatter in a one-entry Kotlin map and hands it to the same Map overload
     * of log.a that withMap uses.
     */
    public static d0 withClassEntry(d0 log, Class c, e valueFormatter) {
        return log.a(MapsKt.mapOf(TuplesKt.to(c, valueFormatter)));
    }

    public static d0 withPairEntry(d0 log, Pair pair) {
        // The casts throw ClassCastException for a non-null component that is not a Class or an e,
        // before log.a runs.
        return log.a((Class) pair.getFirst(), (e) pair.getSecond());
    }

    public static d0 withMap(d0 log, Map map) {
        return log.a(map);
    }

    public static void flushDelegate(d0 log) {
        // Only a Flushable delegate is flushed; any other delegate, or null, is skipped, and any
        // Throwable from flush is discarded.
        var logger = log.getDelegate();
        var f = logger instanceof Flushable ? (Flushable) logger : null;
        if (f != null) try {
            f.flush();
        } catch (Throwable ignore) {
        }
    }

    /**
     * The methods below fill in defaults by mask bit: bit 1 swaps the tag for log.b(), bit 2 or 4
     * sets the throwable to null.
     */
    public static d0 logWithDefaults(d0 log, String tag, int level, g logEvent, int mask, Object handler) {
        // A non-null handler aborts before the logger is touched; each defaulting helper below
        // does this check first.
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        // Only bit 1 is read here: mask 1 sends log.b() as the tag, while mask 2 or 4 changes
        // nothing.
        return log.a((mask & 1) != 0 ? log.b() : tag, level, logEvent);
    }

    public static d0 invokeWithDefaults(d0 log, String tag, int level, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        // Bit 2 here replaces the level with log.getDelegate().getOptions().a(). Example: mask 3
        // sends log.b() and that level, with obj and args unchanged.
        return log.a((mask & 1) != 0 ? log.b() : tag, (mask & 2) != 0 ? log.getDelegate().getOptions().a() : level, obj, args);
    }

    public static d0 onceWithDefaults(d0 log, int level, Throwable throwable, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        // This overload has no tag, so bit 2 is the throwable slot. Example: mask 2 makes throwable null.
        return log.c(level, (mask & 2) != 0 ? null : throwable, obj, args);
    }

    public static d0 invokeTagged(d0 log, String tag, int level, g logEvent, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        // Same tag rule as logWithDefaults, but forwarded to the three-argument log.b.
        return log.b((mask & 1) != 0 ? log.b() : tag, level, logEvent);
    }

    public static d0 onceWithLevel(d0 log, String tag, int level, g logEvent, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        // Same tag rule, forwarded to log.c; level and logEvent always pass as given.
        return log.c((mask & 1) != 0 ? log.b() : tag, level, logEvent);
    }

    public static d0 onceWithTag(d0 log, String tag, int level, Throwable throwable, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        // With a tag present the throwable is bit 4. Example: mask 5 swaps the tag and drops throwable.
        return log.c((mask & 1) != 0 ? log.b() : tag, level, (mask & 4) != 0 ? null : throwable, obj, args);
    }

    public static d0 logTagged(d0 log, String newTag, int newLevel, Throwable throwable, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        // Goes to log.b with five arguments; compare invokeWithThrowable, which goes to log.a.
        return log.b((mask & 1) != 0 ? log.b() : newTag, newLevel, (mask & 4) != 0 ? null : throwable, obj, args);
    }

    public static d0 logWithLevel(d0 log, String newTag, int newLevel, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        // There is no throwable parameter, so only bit 1 is read and bits 2 and 4 have no effect.
        return log.b((mask & 1) != 0 ? log.b() : newTag, newLevel, obj, args);
    }

    public static d0 onceTagged(d0 log, String tag, int level, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        // Only bit 1 matters here; the call goes to the tag-first log.c.
        return log.c((mask & 1) != 0 ? log.b() : tag, level, obj, args);
    }

    public static d0 invokeWithThrowable(d0 log, String newTag, int newLevel, Throwable throwable, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        // Example: mask 4 keeps newTag but passes null for throwable; mask 1 swaps the tag and
        // keeps throwable.
        return log.a((mask & 1) != 0 ? log.b() : newTag, newLevel, (mask & 4) != 0 ? null : throwable, obj, args);
    }

    public static d0 invokeDefaults(d0 log, int level, Throwable throwable, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        // There is no tag parameter, so bit 2 nulls the throwable, as in onceWithDefaults; the
        // call goes to the level-first log.b.
        return log.b(level, (mask & 2) != 0 ? null : throwable, obj, args);
    }

    public static d0 logNoTag(d0 log, int level, Throwable throwable, Object obj, Object[] args, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        // Same bit 2 rule, forwarded to the level-first log.a.
        return log.a(level, (mask & 2) != 0 ? null : throwable, obj, args);
    }

    public static void disposeWithDefaults(d0 log, boolean z, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dispose");
        // Bit 1 forces true: mask 1 with z false still passes true, while mask 0 passes z
        // unchanged.
        log.a((mask & 1) != 0 ? true : z);
    }
}
