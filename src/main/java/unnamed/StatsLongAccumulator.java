/*
 * Adds each long to the Guava StatsAccumulator given as the first argument; any other object type
 * fails the cast.
 */
package unnamed;

import com.google.common.math.StatsAccumulator;

import java.util.function.ObjLongConsumer;

public final class StatsLongAccumulator implements ObjLongConsumer {
    @Override // java.util.function.ObjLongConsumer
    public final void accept(Object accumulator, long value) {
        ((StatsAccumulator) accumulator).add(value);
    }
}
