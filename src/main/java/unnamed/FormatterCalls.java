package unnamed;

import io.renbeza.client.meta.format.p;
import io.renbeza.client.meta.format2.l0;

/**
 * Formatter helpers built on a scope object.
 */
public abstract class FormatterCalls {

    public static l0 getFormatter(p.a scope) {
        return scope.k();
    }

    /**
     * Kotlin default-argument bridge: bit 1 turns str into null and bit 2 turns th into null.
     */
    public static Void raiseFormatterException$default(p.a scope, String str, Throwable th, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                str = null;
            }
            if ((i & 2) != 0) {
                th = null;
            }
            return scope.a(str, th);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: raiseFormatterException");
    }
}
