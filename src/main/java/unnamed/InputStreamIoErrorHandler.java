package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ProxyInputStream;

/**
 * Sends IO errors back to the proxy input stream's handleIOException, which may rethrow them.
 */
public final class InputStreamIoErrorHandler implements IOConsumer<IOException> {
    
    public final ProxyInputStream stream;
    
    public InputStreamIoErrorHandler(ProxyInputStream stream) {
        this.stream = stream;
    }
    
    @Override
    final public void accept(IOException e) throws IOException {
        stream.handleIOException(e);
    }
    
    @Override
    public IOConsumer<IOException> andThen(IOConsumer<? super IOException> consumer) {
        // The stream handler runs first, then the given consumer.
        return IoConsumers.compose(this, consumer);
    }
    
}
