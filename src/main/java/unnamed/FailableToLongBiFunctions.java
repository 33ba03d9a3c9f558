/*
 * Supplies the library's NOP FailableToLongBiFunction and a zeroResult helper that ignores both
 * arguments and returns 0L.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToLongBiFunction;

public abstract class FailableToLongBiFunctions {
    public static long zeroResult(Object first, Object second) {
        return 0L;
    }

    public static FailableToLongBiFunction nop() {
        return FailableToLongBiFunction.NOP;
    }

    static {
        FailableToLongBiFunction function = FailableToLongBiFunction.NOP;
    }
}
