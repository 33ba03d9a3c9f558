/*
 * Provides the library's NOP FailableDoubleToLongFunction and a toLongDefault helper that returns
 * 0 for every input.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleToLongFunction;

public abstract class FailableDoubleToLongFunctions {
    public static int toLongDefault(double value) {
        return 0;
    }

    public static FailableDoubleToLongFunction nop() {
        return FailableDoubleToLongFunction.NOP;
    }

    static {
        FailableDoubleToLongFunction function = FailableDoubleToLongFunction.NOP;
    }
}
