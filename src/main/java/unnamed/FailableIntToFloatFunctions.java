/*
 * Provides the library's NOP FailableIntToFloatFunction and a toFloatDefault helper that returns
 * 0.0F for every int.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntToFloatFunction;

public abstract class FailableIntToFloatFunctions {
    public static float toFloatDefault(int value) {
        return 0.0F;
    }

    public static FailableIntToFloatFunction nop() {
        return FailableIntToFloatFunction.NOP;
    }

    static {
        FailableIntToFloatFunction function = FailableIntToFloatFunction.NOP;
    }
}
