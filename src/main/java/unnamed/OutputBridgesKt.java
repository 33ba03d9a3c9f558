/*
 * Fills in defaulted arguments from the mask and forwards to the first argument's a method; a
 * non-null handler is rejected first with UnsupportedOperationException.
 */
package unnamed;

import io.renbeza.client.meta.dispatch.m1;
import io.renbeza.client.meta.dispatch.n1;

public abstract class OutputBridgesKt {
    // Bit 4 of mask marks the Integer argument as defaulted to null.
    public static n1 toOutput(m1 statWriter, n1 outputBuilder, boolean z, Integer num, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toOutput");
        }
        // Mask 5 has bit 4 set, so num is replaced; mask 3 leaves it as passed.
        if ((mask & 4) != 0) {
            num = null;
        }
        return statWriter.a(outputBuilder, z, num);
    }
}
