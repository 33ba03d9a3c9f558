/*
 * Static support for chaining FailableDoubleConsumers. andThen builds a DoubleConsumerChain, and
 * that chain's accept calls back into acceptBoth to run both consumers on the same value in order.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoubleConsumer;

public abstract class FailableDoubleConsumers {

	public static FailableDoubleConsumer nopConsumer() {
		return FailableDoubleConsumer.NOP;
	}

	public static void acceptBoth(final FailableDoubleConsumer first, final FailableDoubleConsumer second, final double value) throws Throwable {
		first.accept(value);
		second.accept(value);
	}

	public static void noOp(final double value) {
	}

	public static FailableDoubleConsumer andThen(final FailableDoubleConsumer consumer, final FailableDoubleConsumer after) {
		// A null after fails at build time with NullPointerException. The consumer argument is not
		// checked, so a null one fails only on the first accept.
		Objects.requireNonNull(after);
		return new unnamed.DoubleConsumerChain(consumer, after);
	}

	static {
		FailableDoubleConsumer consumer = FailableDoubleConsumer.NOP;
	}
}
