/*
 * zeroDoubleFromPair ignores both arguments and returns 0.0; nop returns the shared
 * FailableToDoubleBiFunction.NOP constant, which is also read when the class initializes.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToDoubleBiFunction;

public abstract class ToDoubleBiFunctionStubs {
    static {
        FailableToDoubleBiFunction function = FailableToDoubleBiFunction.NOP;
    }

    public static double zeroDoubleFromPair(Object t, Object u) {
        return 0.0;
    }

    public static FailableToDoubleBiFunction nop() {
        return FailableToDoubleBiFunction.NOP;
    }
}
