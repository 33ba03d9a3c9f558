/*
 * A failable consumer that holds a runnable. accept casts its input to Instant and hands the
 * runnable and the instant to DurationUtils.a, while andThen chains through FailableConsumers.
 */
package unnamed;

import java.time.Instant;

import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableRunnable;
import org.apache.commons.lang3.time.DurationUtils;

public final class InstantRunnableConsumer implements FailableConsumer {

    public final FailableRunnable runnable;

    public InstantRunnableConsumer(FailableRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void accept(Object instant) {
        // An input that is not an Instant throws ClassCastException before a is called.
        DurationUtils.a(runnable, (Instant) instant);
    }

    @Override
    public FailableConsumer andThen(FailableConsumer consumer) {
        return FailableConsumers.andThen(this, consumer);
    }

}
