package unnamed;

import io.renbeza.client.meta.format.e;

/**
 * Accessor for the default {@link e} instance.
 */
public abstract class StateAccess {

    static {
        // Reads the companion only for its side effect of loading e.
        e.a companion = e.a_3;
    }

    /**
     * Gets the default {@link e} instance.
     */
    public static e defaultState() {
        // The same shared instance is returned on every call.
        return e.a.b;
    }

}
