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
    /**
     * Passes the level check straight to the log.
     */
    public static boolean hasLevel(d0 log2, int level) {
        return log2.a(level);
    }

    public static d0 unwrap(d0 log2) {
        return log2;
    }

    public static d0 withClassEntry(d0 log2, Class c, e valueFormatter) {
        return log2.a(MapsKt.mapOf(TuplesKt.to(c, valueFormatter)));
    }

    public static d0 withPairEntry(d0 log2, Pair pair) {
        return log2.a((Class) pair.getFirst(), (e) pair.getSecond());
    }

    public static d0 withMap(d0 log2, Map map) {
        return log2.a(map);
    }

    /**
     * Only a delegate that implements Flushable is flushed; anything thrown by flush is swallowed.
     */
    public static void flushDelegate(d0 log2) {
        var logger = log2.getDelegate();
        var f = logger instanceof Flushable ? (Flushable) logger : null;
        if (f != null) try {
            f.flush();
        } catch (Throwable ignore) {
        }
    }

    /**
     * The methods below fill in defaults by mask bit: bit 1 swaps the tag for log2.b(), bit 2 or 4
     * sets the throwable to null.
     */
    public static d0 logWithDefaults(d0 log2, String s, int i, g logEvent, int mask, Object handler) {
        // A non-null handler always throws, so only calls that pass null get through.
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        return log2.a((mask & 1) != 0 ? log2.b() : s, i, logEvent);
    }

    public static d0 invokeWithDefaults(d0 log2, String s, int i, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        // Bit 2 here is a level, not a throwable: the level comes from the delegate's options.
        return log2.a((mask & 1) != 0 ? log2.b() : s, (mask & 2) != 0 ? log2.getDelegate().getOptions().a() : i, obj, objArr);
    }

    public static d0 onceWithDefaults(d0 log2, int i, Throwable th, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        // This overload has no tag, so bit 2 is the throwable slot. Example: mask 2 makes th null.
        return log2.c(i, (mask & 2) != 0 ? null : th, obj, objArr);
    }

    public static d0 invokeTagged(d0 log2, String s, int i, g logEvent, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        return log2.b((mask & 1) != 0 ? log2.b() : s, i, logEvent);
    }

    public static d0 onceWithLevel(d0 log2, String s, int i, g logEvent, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        return log2.c((mask & 1) != 0 ? log2.b() : s, i, logEvent);
    }

    public static d0 onceWithTag(d0 log2, String s, int i, Throwable th, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        // With a tag present the throwable is bit 4. Example: mask 5 swaps the tag and drops th.
        return log2.c((mask & 1) != 0 ? log2.b() : s, i, (mask & 4) != 0 ? null : th, obj, objArr);
    }

    public static d0 logTagged(d0 log2, String newTag, int newLevel, Throwable th, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        // Goes to log2.b with five arguments; compare invokeWithThrowable, which goes to log2.a.
        return log2.b((mask & 1) != 0 ? log2.b() : newTag, newLevel, (mask & 4) != 0 ? null : th, obj, objArr);
    }

    public static d0 logWithLevel(d0 log2, String newTag, int newLevel, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        return log2.b((mask & 1) != 0 ? log2.b() : newTag, newLevel, obj, objArr);
    }

    public static d0 onceTagged(d0 log2, String s, int i, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: once");
        return log2.c((mask & 1) != 0 ? log2.b() : s, i, obj, objArr);
    }

    public static d0 invokeWithThrowable(d0 log2, String newTag, int newLevel, Throwable th, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        return log2.a((mask & 1) != 0 ? log2.b() : newTag, newLevel, (mask & 4) != 0 ? null : th, obj, objArr);
    }

    public static d0 invokeDefaults(d0 log2, int i, Throwable th, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        // Without a tag, bit 2 controls the throwable.
        return log2.b(i, (mask & 2) != 0 ? null : th, obj, objArr);
    }

    public static d0 logNoTag(d0 log2, int i, Throwable th, Object obj, Object[] objArr, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        return log2.a(i, (mask & 2) != 0 ? null : th, obj, objArr);
    }

    /**
     * Bit 1 makes the argument true whatever z is.
     */
    public static void disposeWithDefaults(d0 log2, boolean z, int mask, Object handler) {
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dispose");
        // Example: mask 1 with z false still passes true.
        log2.a((mask & 1) != 0 ? true : z);
    }
}
