/*
 * Static helpers for the commons-lang FailableByteConsumer: a shared no-op, chaining into a
 * FailableByteConsumerPair, and feeding one byte to both in order.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.FailableByteConsumer;

public abstract class FailableByteConsumers {

    public static FailableByteConsumer nop() {
        return FailableByteConsumer.NOP;
    }

    public static void noOp(byte x) {
        // no-op
    }

    public static FailableByteConsumer chain(FailableByteConsumer a, FailableByteConsumer b) {

        Objects.requireNonNull(b);

        return new FailableByteConsumerPair(
            a,
            b
        );
    }

    public static void acceptBoth(FailableByteConsumer a, FailableByteConsumer b, byte value) {
        try {
            a.accept(value);
            b.accept(value);
        } catch (Throwable t) {
            // ExceptionUtils.rethrow throws t unchanged, checked or not, so no throws clause is
            // needed. If a throws, b is skipped.
            ExceptionUtils.rethrow(t);
        }
    }

}
