/*
 * Holds only a static method whose empty body does nothing.
 */
package unnamed;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class EmptyActions3 {
    
    /**
     * A no-op method.
     */
    public static void doNothing() {
    }
    
}
