/*
 * Offers a single static method whose body does nothing.
 */
package unnamed;

public abstract class VoidActions {
    public static void noOp() {
    }
}
