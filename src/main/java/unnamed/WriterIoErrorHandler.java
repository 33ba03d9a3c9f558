package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.ProxyWriter;

/**
 * Sends IO errors back to the proxy writer's handleIOException, which may rethrow them.
 */
public final class WriterIoErrorHandler implements IOConsumer<IOException> {
    
    public final ProxyWriter writer;
    
    public WriterIoErrorHandler(ProxyWriter writer) {
        this.writer = writer;
    }
    
    @Override
    final public void accept(IOException e) throws IOException {
        writer.handleIOException(e);
    }
    
    @Override
    public IOConsumer<IOException> andThen(IOConsumer<? super IOException> consumer) {
        // The writer handler runs first, then the given consumer.
        return IoConsumers.compose(this, consumer);
    }
    
}
