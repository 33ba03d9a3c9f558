/*
 * Long-to-double helpers: defaultAsDouble ignores its input and returns 0.0, and nop returns the
 * shared NOP constant.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongToDoubleFunction;

public abstract class LongToDoubleStubs {
    static {
        FailableLongToDoubleFunction function = FailableLongToDoubleFunction.NOP;
    }

    public static double defaultAsDouble(long value) {
        return 0.0;
    }

    public static FailableLongToDoubleFunction nop() {
        return FailableLongToDoubleFunction.NOP;
    }
}
