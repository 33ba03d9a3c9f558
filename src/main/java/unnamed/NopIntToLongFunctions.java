/*
 * Maps every int to 0L and hands out the library's NOP int-to-long function constant.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntToLongFunction;

public abstract class NopIntToLongFunctions {

    static {
        FailableIntToLongFunction failableIntToLongFunction = FailableIntToLongFunction.NOP;
    }

    public static long toLong(int value) {
        return 0L;
    }

    public static FailableIntToLongFunction nop() {
        return FailableIntToLongFunction.NOP;
    }
}
