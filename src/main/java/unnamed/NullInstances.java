/*
 * getCode ignores its argument and always returns null.
 */
package unnamed;

import io.renbeza.client.meta.util.w;

public abstract class NullInstances {

    public static Integer getCode(w context) {
        return null;
    }

}
