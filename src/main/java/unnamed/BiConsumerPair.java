/*
 * Holds two bi-consumers and passes each accepted pair, along with both of them, to a shared
 * forwarding helper; chaining passes this pair to the same helper class.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiConsumer;

public final class BiConsumerPair implements FailableBiConsumer {
    public final FailableBiConsumer first;
    public final FailableBiConsumer second;

    /**
     * Both are stored as given, with no null check, and never change afterward.
     */
    public BiConsumerPair(final FailableBiConsumer first, final FailableBiConsumer second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object t, Object u) {
        FailableBiConsumers.forwardBiConsumer(first, second, t, u);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer next) {
        return FailableBiConsumers.andThenBiConsumer(this, next);
    }
}
