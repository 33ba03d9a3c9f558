/*
 * Exposes the library's no-op long-to-int function and a body that maps every long to zero, with
 * no narrowing of the input.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongToIntFunction;

public abstract class LongToIntFunctions {
    static {
        FailableLongToIntFunction function = FailableLongToIntFunction.NOP;
    }

    public static FailableLongToIntFunction nopInstance() {
        return FailableLongToIntFunction.NOP;
    }

    public static int applyZero(long value) {
        return 0;
    }
}
