/*
 * Holds a single static method that takes nothing and does nothing.
 */
package unnamed;

public abstract class NoopActions {

    public static void noOp() {
    }

}
