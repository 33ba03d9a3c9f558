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
        // Uses block=false and a null code, together with nulls for the two trailing arguments.
        return output.toOutput(type, false, null, null, null);
    }

    public static Object toOutputCode(Output output, OutputType type, Integer code) {
        return output.toOutput(type, false, code, null, null);
    }

    /**
     * Keeps the code null but passes the given block flag.
     */
    public static Object toOutputFlag(Output output, OutputType type, boolean block) {
        return output.toOutput(type, block, null, null, null);
    }

    public static Object toOutputFlagCode(Output output, OutputType type, boolean block, Integer code) {
        return output.toOutput(type, block, code, null, null);
    }

    /**
     * Kotlin default-argument bridge: only bit 4 has an effect, and it sets num to null; the other
     * arguments are passed as given.
     */
    public static Object toOutputWithDefaults$default(Output output, OutputType outputType, boolean z, Integer num, Integer num2, String str, int i, Object obj) {
        if (obj == null) {
            if ((i & 4) != 0) {
                num = null;
            }
            return output.toOutput(outputType, z, num, num2, str);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toOutput");
    }
}
