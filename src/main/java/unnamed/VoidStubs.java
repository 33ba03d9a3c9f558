/*
 * Provides a single static method with an empty body.
 */
package unnamed;

public abstract class VoidStubs {
    public static void noOp() {
    }
}
