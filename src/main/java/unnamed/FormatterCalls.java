/*
 * Reaches a scope's formatter through k and raises a formatter exception through a, with a bridge
 * that fills default message and cause.
 */
package unnamed;

import io.renbeza.client.meta.format.p;
import io.renbeza.client.meta.format2.l0;

public abstract class FormatterCalls {

    public static l0 getFormatter(p.a scope) {
        return scope.k();
    }

    /**
     * Kotlin default-argument bridge: bit 1 turns message into null and bit 2 turns cause into null.
     */
    public static Void raiseFormatterException$default(p.a scope, String message, Throwable cause, int mask, Object handler) {
        // A non-null handler skips the call and throws UnsupportedOperationException instead; for
        // mask 3 both message and cause become null.
        if (handler == null) {
            if ((mask & 1) != 0) {
                message = null;
            }
            if ((mask & 2) != 0) {
                cause = null;
            }
            return scope.a(message, cause);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: raiseFormatterException");
    }
}
