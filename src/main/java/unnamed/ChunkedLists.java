/*
 * Holds one helper that reports any ChunkedList, even null, as available; it always returns true.
 */
package unnamed;

import io.renbeza.client.ChunkedList;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ChunkedLists {
    
    public static boolean isAvailable(ChunkedList $this) {
        return true;
    }
    
}
