/*
 * Exposes the library's no-op two-argument to-int function and a body returning zero for any pair
 * of arguments, nulls included.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToIntBiFunction;

public abstract class FailableToIntBiFunctions {
    static {
        FailableToIntBiFunction function = FailableToIntBiFunction.NOP;
    }

    public static FailableToIntBiFunction nopInstance() {
        return FailableToIntBiFunction.NOP;
    }

    public static int applyZero(Object first, Object second) {
        return 0;
    }
}
