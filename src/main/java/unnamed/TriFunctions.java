/*
 * Chains a function after a three-argument function: andThen checks the function for null and
 * builds a composite, and applyThen feeds the tri-function's result into it through
 * FunctionCalls.apply.
 */
package unnamed;

import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang3.function.TriFunction;

public abstract class TriFunctions {
    public static TriFunction andThen(TriFunction triFunction, Function function) {
        Objects.requireNonNull(function);
        return new ComposedTriFunction(triFunction, function);
    }

    public static Object applyThen(TriFunction triFunction, Function function, Object first, Object second, Object third) {
        return FunctionCalls.apply(function, triFunction.apply(first, second, third));
    }
}
