package unnamed;

import java.util.function.Function;

import org.apache.commons.lang3.function.TriFunction;

/**
 * Applies the TriFunction first, then passes its result to the Function.
 */
public final class ComposedTriFunction implements TriFunction {
    public final TriFunction first;
    public final Function second;

    public ComposedTriFunction(TriFunction trifunction1, Function function) {
        this.first = trifunction1;
        this.second = function;
    }

    @Override
    public TriFunction andThen(Function function) {
        return TriFunctions.andThen(this, function);
    }

    /**
     * Example: sum then x*10 turns (1,2,3) into 60.
     */
    @Override
    public final Object apply(Object object, Object object1, Object object2) {
        return TriFunctions.applyThen(this.first, this.second, object, object1, object2);
    }
}
