package unnamed;

import org.apache.commons.lang3.function.FailableIntToDoubleFunction;

/**
 * Helpers for the int-to-double no-op.
 */
public abstract class IntToDoubleFunctions {
    static {
        FailableIntToDoubleFunction function = FailableIntToDoubleFunction.NOP;
    }

    public static FailableIntToDoubleFunction nopInstance() {
        return FailableIntToDoubleFunction.NOP;
    }

    public static double applyAsDoubleZero(int value) {
        // Returns 0.0 whatever the int, so callers cannot tell inputs apart.
        return 0.0d;
    }
}
