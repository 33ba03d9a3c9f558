package unnamed;

import io.renbeza.client.Output;
import io.renbeza.client.OutputType;

/**
 * Shortcuts for the five-argument toOutput that pass null for the arguments they leave out.
 */
public abstract class OutputCalls {

    /**
     * Always true, whatever output is passed.
     */
    public static boolean isReady(Output output) {
        return true;
    }

    public static Object toOutput(Output output, OutputType type) {
        // Uses alternate=false and a null index, together with nulls for the two trailing arguments.
        return output.toOutput(type, false, null, null, null);
    }

    public static Object toOutputCode(Output output, OutputType type, Integer index) {
        return output.toOutput(type, false, index, null, null);
    }

    /**
     * Keeps the index null but passes the given alternate flag.
     */
    public static Object toOutputFlag(Output output, OutputType type, boolean alternate) {
        return output.toOutput(type, alternate, null, null, null);
    }

    public static Object toOutputFlagCode(Output output, OutputType type, boolean alternate, Integer index) {
        return output.toOutput(type, alternate, index, null, null);
    }

    /**
     * Kotlin default-argument bridge: only bit 4 has an effect, and it sets index to null; the other
     * arguments are passed as given.
     */
    public static Object toOutputWithDefaults$default(Output output, OutputType outputType, boolean alternate, Integer index, Integer logLevel, String tag, int mask, Object handler) {
        if (handler == null) {
            if ((mask & 4) != 0) {
                index = null;
            }
            return output.toOutput(outputType, alternate, index, logLevel, tag);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toOutput");
    }
}
