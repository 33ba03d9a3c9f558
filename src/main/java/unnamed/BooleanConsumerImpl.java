/*
 * A BooleanConsumer that ignores every value it receives; andThen goes through
 * BooleanConsumers.andThen, so chaining yields a BooleanConsumerPair whose first half does
 * nothing.
 */
package unnamed;

import org.apache.commons.lang3.function.BooleanConsumer;

public final class BooleanConsumerImpl implements BooleanConsumer {
    @Override // org.apache.commons.lang3.function.BooleanConsumer
    public BooleanConsumer andThen(BooleanConsumer booleanConsumer) {
        return BooleanConsumers.andThen(this, booleanConsumer);
    }

    @Override // org.apache.commons.lang3.function.BooleanConsumer
    public final void accept(boolean value) {
        BooleanConsumers.noOpAccept(value);
    }
}
