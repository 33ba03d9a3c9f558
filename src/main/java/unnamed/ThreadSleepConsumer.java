/*
 * A FailableBiConsumer that sleeps the current thread for a Long number of milliseconds plus an
 * Integer number of extra nanoseconds.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiConsumer;

public final class ThreadSleepConsumer implements FailableBiConsumer {
	@Override
	public final void accept(final Object millis, final Object nanos) throws Throwable {
		// A null argument fails on unboxing with NullPointerException. Thread.sleep rejects
		// negative millis and nanos outside 0 to 999999.
		Thread.sleep((Long) millis, (Integer) nanos);
	}

	@Override
	public FailableBiConsumer andThen(final FailableBiConsumer after) {
		return FailableBiConsumers.andThen(this, after);
	}
}
