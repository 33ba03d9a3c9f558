/*
 * Gives an iterator over messageIdSet.l(). If l() returns null, this throws NullPointerException.
 */
package unnamed;

import io.renbeza.client.meta.keys.j;

import java.util.Iterator;

public abstract class CollectionIterators {

    public static Iterator iterator(j messageIdSet) {
        return messageIdSet.l().iterator();
    }

}
