/*
 * Maps any object to 0L and hands out the library's NOP to-long function constant.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToLongFunction;

public abstract class NopToLongFunction {

    static {
        FailableToLongFunction failableToLongFunction = FailableToLongFunction.NOP;
    }

    /**
     * Null input also yields 0L.
     */
    public static long applyAsLong(Object value) {
        return 0L;
    }

    public static FailableToLongFunction nop() {
        return FailableToLongFunction.NOP;
    }
}
