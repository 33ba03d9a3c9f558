/*
 * Static pass-throughs to a Guava SetMultimap. They return its entry collection and its per-key
 * value collections, including the values removed or replaced.
 */
package unnamed;

import com.google.common.collect.SetMultimap;

import java.util.Collection;

public abstract class SetMultimapViews {
    public static Collection entriesOf(SetMultimap multimap) {
        return multimap.entries();
    }

    public static Collection valuesFor(SetMultimap multimap, Object key) {
        // Guava returns a live view here, which is empty for a missing key rather than null.
        return multimap.get(key);
    }

    public static Collection removeAllValues(SetMultimap multimap, Object key) {
        return multimap.removeAll(key);
    }

    public static Collection replaceAllValues(SetMultimap multimap, Object key, Iterable valueList) {
        // Returns the values that key held before the replacement.
        return multimap.replaceValues(key, valueList);
    }
}
