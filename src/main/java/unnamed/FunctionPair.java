/*
 * A failable function that holds two parts. apply returns FailableFunctions.applyBoth's result for
 * first, second and the input. andThen and compose wrap this pair through FailableFunctions.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableFunction;

public final class FunctionPair implements FailableFunction {

    public final FailableFunction first;
    public final FailableFunction second;

    public FunctionPair(FailableFunction first, FailableFunction second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableFunction andThen(FailableFunction function) {
        return FailableFunctions.andThen(this, function);
    }

    @Override
    public final Object apply(Object input) {
        // Argument order matters here: first is passed before second.
        return FailableFunctions.applyBoth(first, second, input);
    }

    @Override
    public FailableFunction compose(FailableFunction function) {
        return FailableFunctions.compose(this, function);
    }

}
