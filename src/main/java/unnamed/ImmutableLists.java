/*
 * Copies an array into an unmodifiable list, rejecting null elements. An empty array gives an
 * empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {

    public static List listOf(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object element : elements) {
            // A null element throws NullPointerException partway through the loop, and no list is
            // returned.
            list.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(list);
    }

}
