/*
 * Offers a clear method that does nothing when called.
 */
package unnamed;

public abstract class EmptyHandlers {
    public static void clear() {
    }
}
