/*
 * Runs two boolean consumers on the same value: accept hands both fields to
 * BooleanConsumers.acceptBoth, which calls first and then second.
 */
package unnamed;

import org.apache.commons.lang3.function.BooleanConsumer;

public final class BooleanConsumerPair implements BooleanConsumer {
    public final BooleanConsumer first;
    public final BooleanConsumer second;

    public BooleanConsumerPair(BooleanConsumer first, BooleanConsumer second) {
        this.first = first;
        this.second = second;
    }

    @Override // org.apache.commons.lang3.function.BooleanConsumer
    public final void accept(boolean value) {
        // acceptBoth calls the two in sequence with no catch, so if first throws, second never
        // sees the value.
        BooleanConsumers.acceptBoth(this.first, this.second, value);
    }

    @Override // org.apache.commons.lang3.function.BooleanConsumer
    public BooleanConsumer andThen(BooleanConsumer after) {
        // Chaining again makes this whole pair the first half of a new pair.
        return BooleanConsumers.andThen(this, after);
    }
}
