/*
 * Holds a lookup that returns null for every owner and item.
 */
package unnamed;

import io.renbeza.client.meta.format.i;

public abstract class AidLookups {
    public static Integer findAid(i.a owner, i item) {
        return null;
    }
}
