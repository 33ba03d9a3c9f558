/*
 * Wraps an int in a present OptionalInt; zero is wrapped too.
 */
package unnamed;

import java.util.OptionalInt;

public abstract class OptionalInts {
    public static OptionalInt ofInt(int value) {
        return OptionalInt.of(value);
    }
}
