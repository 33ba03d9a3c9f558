/*
 * Both getters ignore the p receiver and return null every time.
 */
package unnamed;

import io.renbeza.client.meta.remote.p;

public abstract class MetaStubs {
    public static Object getFallbackValue(p receiver) {
        return null;
    }

    public static Object getDefaultValue(p receiver) {
        return null;
    }
}
