/*
 * Wraps a double in a present OptionalDouble; NaN is wrapped too.
 */
package unnamed;

import java.util.OptionalDouble;

public abstract class OptionalDoubles {
    public static OptionalDouble of(double value) {
        return OptionalDouble.of(value);
    }
}
