package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.ProxyOutputStream;

/**
 * Sends IO errors back to the proxy output stream's handleIOException, which may rethrow them.
 */
public final class OutputStreamIoErrorHandler implements IOConsumer<IOException> {
    
    public final ProxyOutputStream stream;
    
    public OutputStreamIoErrorHandler(ProxyOutputStream stream) {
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
