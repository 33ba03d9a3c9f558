/*
 * Static helpers for two-argument failable consumers: andThen pairs two consumers in a
 * BiConsumerPair after a null check on the second, and acceptBoth runs them in order on the same
 * two arguments.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.FailableBiConsumer;

public abstract class FailableBiConsumers {
    static {
        FailableBiConsumer consumer = FailableBiConsumer.NOP;
    }

    public static FailableBiConsumer nopBiConsumer() {
        return FailableBiConsumer.NOP;
    }

    public static void noOpBiConsumer(Object first, Object second) {
    }

    public static FailableBiConsumer andThen(FailableBiConsumer consumer, FailableBiConsumer after) {
        Objects.requireNonNull(after);
        return new BiConsumerPair(consumer, after);
    }

    public static void acceptBoth(FailableBiConsumer consumer, FailableBiConsumer after, Object first, Object second) {
        try {
            consumer.accept(first, second);
            after.accept(first, second);
        } catch (Throwable t) {
            // Any throwable, checked ones included, is thrown again as-is by
            // ExceptionUtils.rethrow without being declared; a failure in the first consumer skips
            // the second.
            ExceptionUtils.rethrow(t);
        }
    }
}
