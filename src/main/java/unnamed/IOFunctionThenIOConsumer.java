/*
 * An IOConsumer that applies an IOFunction to the value and then feeds the result, null included,
 * to an IOConsumer.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;

public final class IOFunctionThenIOConsumer implements IOConsumer {
    public final IOFunction first;
    public final IOConsumer second;

    public IOFunctionThenIOConsumer(final IOFunction first, final IOConsumer then) {
        this.first = first;
        second = then;
    }

    /**
     * If first throws IOException, second never runs.
     */
    @Override
    public final void accept(Object value) throws IOException {
        second.accept(first.apply(value));
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return IoConsumers.andThenIOConsumer(this, consumer);
    }
}
