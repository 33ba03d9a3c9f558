package unnamed;

import io.renbeza.client.meta.format.i;

public abstract class MetaNullFactory {

    /**
     * Return the {@code null} value
     */
    public static Object resolveNull(i.e entry, i parent) {
        // Both arguments are ignored.
        return null;
    }

}
