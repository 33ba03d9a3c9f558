/*
 * A failable consumer that casts its input to Instant and passes it to the wrapped consumer,
 * rethrowing any Throwable unchanged. andThen chains through FailableConsumers.
 */
package unnamed;

import java.time.Instant;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.FailableConsumer;

public final class InstantConsumer implements FailableConsumer {

    public final FailableConsumer consumer;

    public InstantConsumer(FailableConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object instant) {
        try {
            // An input that is not an Instant throws ClassCastException here, and the catch
            // rethrows it as is.
            consumer.accept((Instant) instant);
        } catch (Throwable t) {
            ExceptionUtils.rethrow(t);
        }
    }

    @Override
    public FailableConsumer andThen(FailableConsumer other) {
        return FailableConsumers.andThen(this, other);
    }

}
