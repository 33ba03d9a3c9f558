/*
 * Adds each int to the Guava StatsAccumulator given as the first argument; any other object type
 * fails the cast.
 */
package unnamed;

import com.google.common.math.StatsAccumulator;

import java.util.function.ObjIntConsumer;

public final class StatsIntAccumulator implements ObjIntConsumer {
    @Override // java.util.function.ObjIntConsumer
    public final void accept(Object accumulator, int value) {
        ((StatsAccumulator) accumulator).add(value);
    }
}
