/*
 * A failable long consumer that holds two parts. accept gives one value to first and then to
 * second through FailableLongConsumers.acceptBoth, and andThen wraps this pair again through
 * chain.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongConsumer;

public final class LongConsumerPair implements FailableLongConsumer {

    public final FailableLongConsumer first;
    public final FailableLongConsumer second;

    public LongConsumerPair(FailableLongConsumer first, FailableLongConsumer second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(long input) {
        FailableLongConsumers.acceptBoth(first, second, input);
    }

    @Override
    public FailableLongConsumer andThen(FailableLongConsumer consumer) {
        // chain throws NullPointerException if consumer is null.
        return FailableLongConsumers.chain(this, consumer);
    }

}
