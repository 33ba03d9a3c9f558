/*
 * Pairs a TriFunction with a one-argument Function. apply passes both, plus the three arguments,
 * to TriFunctions.applyThen, and andThen wraps this object again through TriFunctions.andThen.
 */
package unnamed;

import java.util.function.Function;

import org.apache.commons.lang3.function.TriFunction;

public final class ComposedTriFunction implements TriFunction {
    public final TriFunction first;
    public final Function second;

    public ComposedTriFunction(TriFunction first, Function second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public TriFunction andThen(Function function) {
        return TriFunctions.andThen(this, function);
    }

    @Override
    public final Object apply(Object t, Object u, Object v) {
        return TriFunctions.applyThen(this.first, this.second, t, u, v);
    }
}
