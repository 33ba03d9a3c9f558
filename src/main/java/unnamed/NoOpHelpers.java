/*
 * Holds one static helper whose empty body does nothing.
 */
package unnamed;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class NoOpHelpers {
    
    /**
     * A no-op helper.
     */
    public static void doNothing() {
    }
    
}
