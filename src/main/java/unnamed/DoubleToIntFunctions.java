/*
 * Exposes the library's no-op double-to-int function and a static body that maps every double, NaN
 * included, to zero.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleToIntFunction;

public abstract class DoubleToIntFunctions {
    static {
        FailableDoubleToIntFunction function = FailableDoubleToIntFunction.NOP;
    }

    public static FailableDoubleToIntFunction nopInstance() {
        return FailableDoubleToIntFunction.NOP;
    }

    public static int applyZero(double value) {
        return 0;
    }
}
