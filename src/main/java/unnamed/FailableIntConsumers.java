/*
 * The int counterpart of the double-consumer helpers. andThen wraps two FailableIntConsumers in an
 * IntConsumerChain, and acceptBoth passes one value to first and then second, so an exception from
 * first skips second.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableIntConsumer;

public abstract class FailableIntConsumers {
	public static FailableIntConsumer nopConsumer() {
		return (FailableIntConsumer) FailableIntConsumer.NOP;
	}

	public static void acceptBoth(final FailableIntConsumer first, final FailableIntConsumer second, final int value) throws Throwable {
		first.accept(value);
		second.accept(value);
	}

	public static void noOp(final int value) {
	}

	public static FailableIntConsumer andThen(final FailableIntConsumer consumer, final FailableIntConsumer after) {
		// A null after fails here with NullPointerException, while a null consumer is not checked
		// at build time.
		Objects.requireNonNull(after);
		return new unnamed.IntConsumerChain(consumer, after);
	}

	static {
		FailableIntConsumer consumer = FailableIntConsumer.NOP;
	}
}
