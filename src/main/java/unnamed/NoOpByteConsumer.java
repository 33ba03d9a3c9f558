/*
 * A ByteConsumer whose accept calls the empty ByteConsumers.noOp, so each byte is ignored. andThen
 * chains through ByteConsumers.chain.
 */
package unnamed;

import org.apache.commons.lang3.function.ByteConsumer;

public final class NoOpByteConsumer implements ByteConsumer {

    @Override
    public final void accept(byte input) {
        ByteConsumers.noOp(input);
    }

    @Override
    public ByteConsumer andThen(ByteConsumer consumer) {
        return ByteConsumers.chain(this, consumer);
    }

}
