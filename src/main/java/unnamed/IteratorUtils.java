/*
 * Calls iterator() on the result of source.u() and returns that iterator.
 */
package unnamed;

import io.renbeza.client.meta.message.z;

import java.util.Iterator;

public abstract class IteratorUtils {

    public static Iterator iteratorOf(z source) {
        return source.u().iterator();
    }

}
