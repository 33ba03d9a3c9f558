/*
 * A store check that returns true for every store, null included.
 */
package unnamed;

import io.renbeza.client.domain.Store;

public abstract class StorePredicates {
    public static boolean isValid(Store store) {
        return true;
    }
}
