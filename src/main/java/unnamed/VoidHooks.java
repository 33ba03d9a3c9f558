/*
 * Holds one static method that returns at once without effect.
 */
package unnamed;

public abstract class VoidHooks {
    public static void noOp() {
    }
}
