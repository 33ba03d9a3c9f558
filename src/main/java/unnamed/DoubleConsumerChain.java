/*
 * Pairs two FailableDoubleConsumers so that accept feeds each value to first and then second
 * through FailableDoubleConsumers.acceptBoth. andThen nests this chain inside a new one.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleConsumer;

public final class DoubleConsumerChain implements FailableDoubleConsumer {
	public final FailableDoubleConsumer first;

	public final FailableDoubleConsumer second;

	@Override
	public final void accept(final double value) throws Throwable {
		// If first throws, second is not called, because acceptBoth calls the two in order without
		// catching.
		FailableDoubleConsumers.acceptBoth(first, second, value);
	}

	@Override
	public FailableDoubleConsumer andThen(final FailableDoubleConsumer after) {
		return FailableDoubleConsumers.andThen(this, after);
	}

	public DoubleConsumerChain(final FailableDoubleConsumer first, final FailableDoubleConsumer second) {
		this.first = first;
		this.second = second;
	}
}
