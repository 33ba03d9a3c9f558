/*
 * Two static helpers: nopFunction hands back the library's shared FailableToBooleanFunction.NOP
 * constant, so repeated calls yield the same object, and applyFalse never reads its argument.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToBooleanFunction;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ToBooleanFunctions {
    
    /**
     * Always returns false.
     */
    public static boolean applyFalse(Object value) {
        return false;
    }
    
    public static FailableToBooleanFunction nopFunction() {
        return FailableToBooleanFunction.NOP;
    }
    
    static {
        FailableToBooleanFunction function = FailableToBooleanFunction.NOP;
    }
    
}
