/*
 * A stateless bi-consumer whose accept passes both arguments to FailableBiConsumers.nopBiConsumer
 * and whose andThen hands this instance to that class.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiConsumer;

public final class ObjectBiConsumer implements FailableBiConsumer {
    @Override
    public final void accept(Object t, Object u) {
        FailableBiConsumers.nopBiConsumer(t, u);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer next) {
        return FailableBiConsumers.andThenBiConsumer(this, next);
    }
}
