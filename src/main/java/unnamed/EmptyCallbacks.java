/*
 * Holds one static method with an empty body, so calling it does nothing.
 */
package unnamed;

public abstract class EmptyCallbacks {

    public static void doNothing() {
    }

}
