/*
 * Reads Unbinder.EMPTY when the class initialises and offers an empty method.
 */
package unnamed;

import butterknife.Unbinder;

public abstract class UnbinderStubs {
    static {
        Unbinder unbinder = Unbinder.EMPTY;
    }

    public static void noOp() {
    }
}
