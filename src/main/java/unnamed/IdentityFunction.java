/*
 * A failable function whose apply returns FailableFunctions.identity for its input. andThen and
 * compose are built through FailableFunctions, and the class holds no state.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableFunction;

public final class IdentityFunction implements FailableFunction {

    @Override
    public FailableFunction andThen(FailableFunction function) {
        return FailableFunctions.andThen(this, function);
    }

    @Override
    public final Object apply(Object input) {
        return FailableFunctions.identity(input);
    }

    @Override
    public FailableFunction compose(FailableFunction function) {
        return FailableFunctions.compose(this, function);
    }

}
