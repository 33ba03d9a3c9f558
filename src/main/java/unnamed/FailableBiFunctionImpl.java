/*
 * A two-argument failable function whose apply returns whatever FailableBiFunctions.fallbackValue
 * gives for the pair; andThen hands this instance and the follow-up function to
 * FailableBiFunctions.andThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

public final class FailableBiFunctionImpl implements FailableBiFunction {
    @Override // org.apache.commons.lang3.function.FailableBiFunction
    public FailableBiFunction andThen(FailableFunction function) {
        return FailableBiFunctions.andThen(this, function);
    }

    @Override // org.apache.commons.lang3.function.FailableBiFunction
    public final Object apply(Object t, Object u) {
        return FailableBiFunctions.fallbackValue(t, u);
    }
}
