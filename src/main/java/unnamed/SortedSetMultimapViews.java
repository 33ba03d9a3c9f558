/*
 * Static pass-throughs to a Guava SortedSetMultimap. Each operation is offered twice, once
 * returning Collection and once returning Set, and both versions make the same multimap call.
 */
package unnamed;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;

public abstract class SortedSetMultimapViews {
    public static Collection valuesFor(SortedSetMultimap multimap, Object key) {
        return multimap.get(key);
    }

    /**
     * SortedSetMultimap.get returns a SortedSet view. Widening it to Set keeps the element order
     * but hides the sorted type.
     */
    public static Set sortedValuesFor(SortedSetMultimap multimap, Object key) {
        return multimap.get(key);
    }

    public static Collection removeAllValues(SortedSetMultimap multimap, Object key) {
        return multimap.removeAll(key);
    }

    public static Set removeAllSortedValues(SortedSetMultimap multimap, Object key) {
        return multimap.removeAll(key);
    }

    public static Collection replaceValues(SortedSetMultimap multimap, Object key, Iterable valueList) {
        return multimap.replaceValues(key, valueList);
    }

    public static Set replaceSortedValues(SortedSetMultimap multimap, Object key, Iterable valueList) {
        // Returns the values previously stored for key, which Guava hands back as a sorted set.
        return multimap.replaceValues(key, valueList);
    }
}
