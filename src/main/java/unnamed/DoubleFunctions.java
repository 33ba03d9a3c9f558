/*
 * Ignoring its argument, applyDouble always returns null, and nopFunction hands back the library's
 * shared FailableDoubleFunction.NOP constant instead of a new instance.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleFunction;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class DoubleFunctions {
    
    public static Object applyDouble(double value) {
        return null;
    }
    
    public static FailableDoubleFunction nopFunction() {
        return FailableDoubleFunction.NOP;
    }
    
    static {
        FailableDoubleFunction function = FailableDoubleFunction.NOP;
    }
    
}
