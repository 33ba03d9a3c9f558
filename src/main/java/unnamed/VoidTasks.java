/*
 * Contains one static method that does nothing when called.
 */
package unnamed;

public abstract class VoidTasks {
    public static void noOp() {
    }
}
