package unnamed;

import com.google.common.collect.ListMultimap;

import java.util.Collection;

/**
 * Static forwarders to Guava ListMultimap calls.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ListMultimapOps {
    
    /**
     * Gets the values mapped to a key.
     */
    public static Collection getValues(ListMultimap $this, Object key) {
        // Guava returns a live view of the values, so changes to it reach the multimap.
        return ($this.get(key));
    }
    
    /**
     * Clears all values being associated with a key.
     */
    public static Collection removeValues(ListMultimap $this, Object key) {
        // Returns the values that were removed.
        return ($this.removeAll(key));
    }
    
    /**
     * Replaces all values for a key with the supplied values.
     */
    public static Collection replaceValues(ListMultimap $this, Object key, Iterable values) {
        // Returns the values that were there before.
        return ($this.replaceValues(key, values));
    }
    
}
