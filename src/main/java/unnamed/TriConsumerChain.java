package unnamed;

import org.apache.commons.lang3.function.TriConsumer;

/**
 * Runs two TriConsumers in sequence on the same three arguments.
 */
public final class TriConsumerChain implements TriConsumer {
    public final TriConsumer first;
    public final TriConsumer second;

    public TriConsumerChain(TriConsumer triconsumer1, TriConsumer triconsumer2) {
        this.first = triconsumer1;
        this.second = triconsumer2;
    }

    /**
     * first runs before second; an exception from first stops second from running.
     */
    @Override
    public final void accept(Object object1, Object object2, Object object3) {
        TriConsumers.acceptBoth(this.first, this.second, object1, object2, object3);
    }

    @Override
    public TriConsumer andThen(TriConsumer triconsumer) {
        return TriConsumers.andThen(this, triconsumer);
    }
}
