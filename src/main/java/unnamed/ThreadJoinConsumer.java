/*
 * Waits for the stored thread, limited by milliseconds plus extra nanoseconds.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiConsumer;

public final class ThreadJoinConsumer implements FailableBiConsumer<Long, Integer, InterruptedException> {
    
    public final Thread thread;
    
    public ThreadJoinConsumer(Thread thread) {
        this.thread = thread;
    }
    
    @Override
    final public void accept(Long millis, Integer nanos) throws InterruptedException {
        // A null nanos fails on unboxing, and negative millis or nanos outside 0 to 999999 throw
        // IllegalArgumentException; 0 with 0 waits without limit.
        thread.join(millis, nanos.intValue());
    }
    
    @Override
    public FailableBiConsumer<Long, Integer, InterruptedException> andThen(FailableBiConsumer<? super Long, ? super Integer, InterruptedException> consumer) {
        return FailableBiConsumers.andThen(this, consumer);
    }
    
}
