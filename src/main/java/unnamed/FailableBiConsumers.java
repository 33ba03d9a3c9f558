package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.FailableBiConsumer;

/**
 * Helpers for two-argument consumers; chained consumers always run in order, first then after.
 */
public abstract class FailableBiConsumers {
    static {
        FailableBiConsumer consumer = FailableBiConsumer.NOP;
    }

    public static FailableBiConsumer nopBiConsumer() {
        return FailableBiConsumer.NOP;
    }

    public static void noOpBiConsumer(Object obj, Object obj2) {
    }

    public static FailableBiConsumer andThen(FailableBiConsumer consumer, FailableBiConsumer after) {
        // Rejects a null follow-up when composing, not when accepting.
        Objects.requireNonNull(after);
        return new BiConsumerPair(consumer, after);
    }

    public static void acceptBoth(FailableBiConsumer consumer, FailableBiConsumer after, Object obj, Object obj2) {
        // If consumer throws, after is never called.
        try {
            consumer.accept(obj, obj2);
            after.accept(obj, obj2);
        } catch (Throwable t) {
            ExceptionUtils.rethrow(t);
        }
    }
}
