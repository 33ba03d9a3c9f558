/*
 * Turns an object array into a sequential stream of its elements through Stream.of.
 */
package unnamed;

import java.util.stream.Stream;

public abstract class ArrayStreams {
    public static Stream of(Object[] values) {
        return Stream.of(values);
    }
}
