package unnamed;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Checks if an object is null or not.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ObjectChecks {
    
    /**
     * Checks if the supplied obj is not null. If it is null, then throw a {@link NullPointerException} with
     * the given message.
     */
    public static Object requireNonNull(Object $this, Supplier messageSupplier) {
        // The supplier is only called to build the message when $this is null. Otherwise the same
        // object is returned.
        Objects.requireNonNull($this, messageSupplier);
        return $this;
    }
    
}
