/*
 * Runs two TriConsumers in sequence. accept hands both, with the three arguments, to
 * TriConsumers.acceptBoth, which calls first and then second, and andThen chains another consumer
 * after this pair.
 */
package unnamed;

import org.apache.commons.lang3.function.TriConsumer;

public final class TriConsumerChain implements TriConsumer {
    public final TriConsumer first;
    public final TriConsumer second;

    public TriConsumerChain(TriConsumer first, TriConsumer second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object t, Object u, Object v) {
        TriConsumers.acceptBoth(this.first, this.second, t, u, v);
    }

    @Override
    public TriConsumer andThen(TriConsumer after) {
        return TriConsumers.andThen(this, after);
    }
}
