/*
 * Reports every value as enabled and none as disabled.
 */
package unnamed;

import io.renbeza.client.meta.bridge.i;

public abstract class MetaPredicates {

    public static boolean isDisabled(i value) {
        return false;
    }

    public static boolean isEnabled(i value) {
        return true;
    }
}
