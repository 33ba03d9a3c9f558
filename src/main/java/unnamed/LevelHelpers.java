package unnamed;

import io.renbeza.client.meta.logging2.k;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class LevelHelpers {
    
    /**
     * Default level value.
     */
    public static int defaultLevel(k $this) {
        return Integer.MIN_VALUE;
    }
    
    /**
     * Calls the level lookup, filling in the default value when bit 2 of mask is set.
     */
    public static Integer level(k $this, String name, Integer defaultValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: level");
        }
        return $this.a(name, (mask & 2) != 0 ? Integer.valueOf($this.a()) : defaultValue);
    }
    
    /**
     * Calls the name lookup, passing false when bit 2 of mask is set.
     */
    public static String name(k $this, int level, boolean sensitive, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: name");
        }
        return $this.a(level, (mask & 2) != 0 ? false : sensitive);
    }
    
}
