/*
 * Never returns normally: it throws the given exception and ignores its other two arguments.
 */
package unnamed;

import io.renbeza.client.meta.remote.c;
import io.renbeza.client.meta.remote.d;

public abstract class MetaErrors {
    public static void throwError(d errorHandler, Object obj, c actionException) {
        throw actionException;
    }
}
