/*
 * Holds a lookup that returns null for any owner and key, and a reset that does nothing.
 */
package unnamed;

import io.renbeza.client.meta.format.a0;
import io.renbeza.client.meta.format.q;
import io.renbeza.client.meta.format2.e0;

public abstract class MetaHandlers2 {
    public static e0 lookup(a0 owner, q key) {
        return null;
    }

    public static void reset(a0 owner) {
    }
}
