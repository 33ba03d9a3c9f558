/*
 * Waits on a stored monitor for a millisecond timeout plus extra nanoseconds.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiConsumer;

public final class WaitConsumer implements FailableBiConsumer {
    public final Object monitor;

    public WaitConsumer(Object monitor) {
        this.monitor = monitor;
    }

    @Override // org.apache.commons.lang3.function.FailableBiConsumer
    public final void accept(Object timeoutMillis, Object nanos) throws InterruptedException {
        // The caller must hold the monitor's lock, or Object.wait throws
        // IllegalMonitorStateException; null arguments fail on unboxing, and nanos outside 0 to
        // 999999 throws IllegalArgumentException.
        this.monitor.wait(((Long) timeoutMillis).longValue(), ((Integer) nanos).intValue());
    }

    @Override // org.apache.commons.lang3.function.FailableBiConsumer
    public FailableBiConsumer andThen(FailableBiConsumer failableBiConsumer) {
        return FailableBiConsumers.andThen(this, failableBiConsumer);
    }
}
