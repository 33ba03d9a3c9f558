/*
 * A consumer that casts each accepted value to Throwable and rethrows it through Failable.rethrow,
 * so accept never returns normally.
 */
package unnamed;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableConsumer;

public final class RethrowConsumer implements FailableConsumer {
    @Override // org.apache.commons.lang3.function.FailableConsumer
    public final void accept(Object throwable) {
        // A value that is not a Throwable fails the cast with ClassCastException first.
        Failable.rethrow((Throwable) throwable);
    }

    @Override // org.apache.commons.lang3.function.FailableConsumer
    public FailableConsumer andThen(FailableConsumer failableConsumer) {
        return ConsumerOps.andThen(this, failableConsumer);
    }
}
