/*
 * Exposes the library's no-op to-int function and a body returning zero for any argument, null
 * included.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToIntFunction;

public abstract class FailableToIntFunctions {
    static {
        FailableToIntFunction function = FailableToIntFunction.NOP;
    }

    public static FailableToIntFunction nopInstance() {
        return FailableToIntFunction.NOP;
    }

    public static int applyZero(Object value) {
        return 0;
    }
}
