/*
 * Static wrappers for OutputType.outputFrom that fill in fixed arguments or choose the row from a
 * bit mask.
 */
package unnamed;

import io.renbeza.client.Output;
import io.renbeza.client.OutputType;

/**
 * Helpers for {@link OutputType#outputFrom}.
 */
public abstract class OutputFromHelper {

    /**
     * Passes false for the flag and null for raw and blank, so only output and row vary.
     */
    public static Object outputFrom(OutputType type, Output output, Integer row) {
        return type.outputFrom(output, false, row, null, null);
    }

    public static Object outputFromWithRange(OutputType type, Output output, Integer row, Integer raw, String blank) {
        return type.outputFrom(output, false, row, raw, blank);
    }

    // applies the default for the row argument when flagged in mask
    public static Object outputFromDefault(OutputType type, Output output, Integer row, int mask, Object handler) {
        // Any non-null handler throws, so callers must pass null.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: outputFrom");
        }
        // Only bit 2 of the mask matters: mask 2 with row 5 passes null, and mask 0 passes 5.
        return type.outputFrom(output, (mask & 2) != 0 ? null : row);
    }

}
