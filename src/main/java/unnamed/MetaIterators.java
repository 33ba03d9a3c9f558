/*
 * Returns an iterator over whatever the argument's H method yields.
 */
package unnamed;

import io.renbeza.client.meta.message.d;

import java.util.Iterator;

public abstract class MetaIterators {
    public static Iterator iteratorOf(d bundleSet) {
        return bundleSet.H().iterator();
    }
}
