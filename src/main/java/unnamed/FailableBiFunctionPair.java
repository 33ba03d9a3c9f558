/*
 * Holds a two-argument function and a one-argument function and applies them together through
 * FailableBiFunctions.applyAndThen; further andThen calls wrap this pair in the result of
 * FailableBiFunctions.andThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.exception.ExceptionUtils;

public final class FailableBiFunctionPair implements FailableBiFunction {
    public final FailableBiFunction first;
    public final FailableFunction second;

    public FailableBiFunctionPair(FailableBiFunction biFunction, FailableFunction function) {
        this.first = biFunction;
        this.second = function;
    }

    @Override // org.apache.commons.lang3.function.FailableBiFunction
    public FailableBiFunction andThen(FailableFunction function) {
        return FailableBiFunctions.andThen(this, function);
    }

    @Override // org.apache.commons.lang3.function.FailableBiFunction
    public final Object apply(Object left, Object right) {
        try {
            return FailableBiFunctions.applyAndThen(this.first, this.second, left, right);
        } catch (Throwable t) {
            // Any throwable from either step, checked or not, leaves apply through
            // ExceptionUtils.rethrow; the return is there only because rethrow is declared to
            // return a value.
            return ExceptionUtils.rethrow(t);
        }
    }
}
