/*
 * Adapts a Functions.FailableConsumer to the FailableConsumer interface of the function package.
 * accept forwards each value and lets any Throwable pass through, and andThen delegates to
 * FailableConsumers.andThen.
 */
package unnamed;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.FailableConsumer;

public final class ThrowableConsumerAdapter implements FailableConsumer<Throwable, Throwable> {
    
    public final Functions.FailableConsumer consumer;
    
    public ThrowableConsumerAdapter(Functions.FailableConsumer consumer) {
        this.consumer = consumer;
    }
    
    @Override
    final public void accept(Throwable value) throws Throwable {
        // Exceptions are neither caught nor wrapped here.
        consumer.accept(value);
    }
    
    @Override
    public FailableConsumer<Throwable, Throwable> andThen(FailableConsumer<? super Throwable, Throwable> after) {
        return FailableConsumers.andThen(this, after);
    }
    
}
