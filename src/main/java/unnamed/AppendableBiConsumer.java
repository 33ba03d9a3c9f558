/*
 * Lets a two-argument consumer write to an Appendable through one helper call, and hands chaining
 * to a shared helper.
 */
package unnamed;

import org.apache.commons.lang3.AppendableJoiner;
import org.apache.commons.lang3.function.FailableBiConsumer;

public final class AppendableBiConsumer implements FailableBiConsumer {
    /**
     * u must be an Appendable, or the cast throws ClassCastException.
     */
    @Override
    public final void accept(Object u, Object v) {
        AppendableJoiner.a((Appendable) u, v);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer next) {
        return FailableBiConsumers.andThenBiConsumer(this, next);
    }
}
