package unnamed;

import org.apache.commons.lang3.function.BooleanConsumer;

/**
 * Calls first then second with the same boolean; an exception from first stops second.
 */
public final class BooleanConsumerPair implements BooleanConsumer {
    /**
     * Fields are fixed at construction, so the order never changes.
     */
    public final BooleanConsumer first;
    public final BooleanConsumer second;

    public BooleanConsumerPair(BooleanConsumer booleanConsumer, BooleanConsumer booleanConsumer2) {
        this.first = booleanConsumer;
        this.second = booleanConsumer2;
    }

    @Override // org.apache.commons.lang3.function.BooleanConsumer
    public final void accept(boolean z) {
        BooleanConsumers.acceptBoth(this.first, this.second, z);
    }

    @Override // org.apache.commons.lang3.function.BooleanConsumer
    public BooleanConsumer andThen(BooleanConsumer booleanConsumer) {
        // Chaining nests this pair inside a new pair rather than extending it.
        return BooleanConsumers.andThen(this, booleanConsumer);
    }
}
