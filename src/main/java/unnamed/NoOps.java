/*
 * Supplies one static method whose body is empty and which returns nothing.
 */
package unnamed;

public abstract class NoOps {
    public static void noOp() {
    }
}
