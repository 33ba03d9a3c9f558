/*
 * defaultAsDouble ignores its argument and returns 0.0; nop returns the shared
 * FailableToDoubleFunction.NOP constant, which is also read at class initialization.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToDoubleFunction;

public abstract class ToDoubleFunctionStubs {
    static {
        FailableToDoubleFunction function = FailableToDoubleFunction.NOP;
    }

    public static double defaultAsDouble(Object t) {
        return 0.0;
    }

    public static FailableToDoubleFunction nop() {
        return FailableToDoubleFunction.NOP;
    }
}
