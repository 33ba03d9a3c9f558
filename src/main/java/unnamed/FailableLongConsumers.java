/*
 * Static helpers for the commons-lang FailableLongConsumer: a shared no-op, chaining into a
 * LongConsumerPair, and feeding one value to both.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableLongConsumer;

public abstract class FailableLongConsumers {

    public static FailableLongConsumer nop() {
        return FailableLongConsumer.NOP;
    }

    public static void noOp(long x) {
        // no-op
    }

    public static FailableLongConsumer chain(FailableLongConsumer a, FailableLongConsumer b) {

        Objects.requireNonNull(b);

        return new LongConsumerPair(
            a,
            b
        );
    }

    /**
     * The RuntimeException casts let these calls compile without a catch. Whatever a or b throws
     * still propagates, and a always runs before b.
     */
    public static void acceptBoth(FailableLongConsumer a, FailableLongConsumer b, long value) {
        ((FailableLongConsumer<RuntimeException>) a).accept(value);
        ((FailableLongConsumer<RuntimeException>) b).accept(value);
    }

}
