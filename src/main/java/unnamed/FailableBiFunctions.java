/*
 * Static helpers for FailableBiFunction. andThen wraps a receiver and an after function in a
 * ComposedBiFunction, applyAndThen runs receiver on both arguments and then after on that result,
 * and nop returns the library's NOP constant.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

public abstract class FailableBiFunctions {
    public static FailableBiFunction andThen(FailableBiFunction receiver, FailableFunction after) {
        FailableBiFunction composed;

        // A null after throws NullPointerException at composition time rather than when the
        // function runs; receiver is not checked.
        if (after != null) {
            composed = new ComposedBiFunction(receiver, after);
        } else {
            throw new NullPointerException();
        }

        return composed;
    }

    public static Object applyAndThen(FailableBiFunction receiver, FailableFunction after, Object first, Object second) throws Throwable {
        return after.apply(receiver.apply(first, second));
    }

    public static Object fallbackValue(Object first, Object second) {
        return null;
    }

    public static FailableBiFunction nop() {
        return FailableBiFunction.NOP;
    }

    static {
        FailableBiFunction function = FailableBiFunction.NOP;
    }
}
