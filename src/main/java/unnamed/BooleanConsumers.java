/*
 * Static helpers behind the boolean consumer classes: andThen wraps two consumers in a
 * BooleanConsumerPair, whose accept comes back to acceptBoth, while noOpAccept is the empty body
 * of the ignoring consumer.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.BooleanConsumer;

public abstract class BooleanConsumers {
    static {
        BooleanConsumer consumer = BooleanConsumer.NOP;
    }

    public static BooleanConsumer nopInstance() {
        return BooleanConsumer.NOP;
    }

    public static void noOpAccept(boolean value) {
    }

    public static BooleanConsumer andThen(BooleanConsumer consumer, BooleanConsumer after) {
        // A null follow-up is rejected when the chain is built.
        Objects.requireNonNull(after);
        return new BooleanConsumerPair(consumer, after);
    }

    public static void acceptBoth(BooleanConsumer consumer, BooleanConsumer after, boolean value) {
        consumer.accept(value);
        after.accept(value);
    }
}
