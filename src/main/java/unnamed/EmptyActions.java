/*
 * Holds three static methods whose bodies are all empty.
 */
package unnamed;

public abstract class EmptyActions {

    public static void doNothing() {
    }

    /**
     * Intentionally empty, like doNothing.
     */
    public static void distinctDoNothing() {
    }

    public static void noOp() {
    }

}
