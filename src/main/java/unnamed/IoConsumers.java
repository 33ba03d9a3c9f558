package unnamed;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.function.IOConsumer;

/**
 * Returns a {@link IOConsumer} that performs this and "after" sequentially for each input.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class IoConsumers {
    
    // after must not be null. $this runs first and after runs second.
    public static IOConsumer compose(IOConsumer $this, IOConsumer after) {
        Objects.requireNonNull(after);
        return new ChainedIoConsumer($this, after);
    }
    
    public static void acceptBoth(IOConsumer $this, IOConsumer other, Object value) throws IOException {
        // The same object goes to both consumers, first $this and then other.
        $this.accept(value);
        other.accept(value);
    }
    
}
