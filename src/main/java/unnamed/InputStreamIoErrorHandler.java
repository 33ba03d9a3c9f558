/*
 * Hands an IOException to a ProxyInputStream's handleIOException hook through reflection and
 * unwraps whatever the hook throws, so callers see the original exception.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ProxyInputStream;

public final class InputStreamIoErrorHandler implements IOConsumer<IOException> {
    
    public final ProxyInputStream stream;
    
    public InputStreamIoErrorHandler(ProxyInputStream stream) {
        this.stream = stream;
    }
    
    @Override
    final public void accept(IOException e) throws IOException {
        try {
            // The method is looked up again on every call.
            Method handler = ProxyInputStream.class.getDeclaredMethod("handleIOException", IOException.class);
            // handleIOException is protected, so the reflective invoke would be refused without
            // this.
            handler.setAccessible(true);
            handler.invoke(stream, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // A checked throwable that is not an IOException is wrapped so it fits the throws
            // clause.
            throw new IOException(cause);
        } catch (ReflectiveOperationException ex) {
            // A missing method or refused access turns into an unchecked IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }
    
    @Override
    public IOConsumer<IOException> andThen(IOConsumer<? super IOException> consumer) {
        return IoConsumers.compose(this, consumer);
    }
    
}
