/*
 * Runs two IO consumers in turn on one value; andThen wraps this pair as the first half of a new
 * pair.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;

public final class ChainedIoConsumer implements IOConsumer<Object> {
    
    public final IOConsumer first;
    public final IOConsumer second;
    
    public ChainedIoConsumer(IOConsumer first, IOConsumer second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    final public void accept(Object e) throws IOException {
        // first runs before second; if first throws, second is skipped and the exception
        // propagates.
        IoConsumers.acceptBoth(first, second, e);
    }
    
    @Override
    public IOConsumer<Object> andThen(IOConsumer<? super Object> consumer) {
        return IoConsumers.compose(this, consumer);
    }
    
}
