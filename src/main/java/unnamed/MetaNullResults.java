package unnamed;

import io.renbeza.client.meta.remote.r;

/**
 * Helper methods that return {@code null}.
 */
public abstract class MetaNullResults {

    /**
     * Always returns {@code null}.
     */
    public static Object metaValueOrNull(r source) {
        // The source argument is ignored.
        return null;
    }

    /**
     * Always returns {@code null}.
     */
    public static Object metaDefaultOrNull(r source) {
        // The source argument is ignored.
        return null;
    }
}
