/*
 * Static helpers for the commons-lang ByteConsumer: a shared no-op, chaining of two consumers, and
 * feeding one byte to both.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.ByteConsumer;

public abstract class ByteConsumers {

    public static ByteConsumer nop() {
        return ByteConsumer.NOP;
    }

    public static void noOp(byte x) {
        // no-op
    }

    public static ByteConsumer chain(ByteConsumer a, ByteConsumer b) {

        Objects.requireNonNull(b);

        return new ByteConsumerPair(
            a,
            b
        );
    }

    public static void acceptBoth(ByteConsumer a, ByteConsumer b, byte value) {
        // a always runs first, and if it throws, b never sees the byte.
        a.accept(value);
        b.accept(value);
    }

}
