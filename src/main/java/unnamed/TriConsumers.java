/*
 * Builds and runs TriConsumerChain pairs. andThen rejects a null after and wraps both consumers,
 * and acceptBoth calls receiver and then after with the same three arguments.
 */
package unnamed;

import org.apache.commons.lang3.function.TriConsumer;

public abstract class TriConsumers {
    public static TriConsumer andThen(TriConsumer receiver, TriConsumer after) {
        TriConsumer chain;

        if (after != null) {
            chain = new TriConsumerChain(receiver, after);
        } else {
            throw new NullPointerException();
        }

        return chain;
    }

    public static void acceptBoth(TriConsumer receiver, TriConsumer after, Object first, Object second, Object third) {
        receiver.accept(first, second, third);
        // If receiver throws, after never runs, since nothing catches the exception.
        after.accept(first, second, third);
    }
}
