/*
 * Wraps a long in a present OptionalLong via OptionalLong.of.
 */
package unnamed;

import java.util.OptionalLong;

public abstract class OptionalLongs {
    public static OptionalLong optionalLongOf(long value) {
        return OptionalLong.of(value);
    }
}
