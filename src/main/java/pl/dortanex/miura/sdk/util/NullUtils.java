/*
 * Static helpers that pick a value based on nullness. The constructor throws, so the class is used
 * only through its static methods.
 */
package pl.dortanex.miura.sdk.util;

public final class NullUtils {

    public NullUtils() {
        throw new UnsupportedOperationException("Class: "
                + NullUtils.class + "can't be initialized");
    }

    public static <T> T triValueFlag(Boolean flag,
                                     T whenTrue,
                                     T whenFalse,
                                     T whenNull) {
        // The null check comes first because unboxing a null flag in the ternary would throw.
        if (flag == null) {
            return whenNull;
        } else {
            return flag ? whenTrue : whenFalse;
        }
    }

    public static <T> T nvl(T checked, T nullValue) {
        return checked != null ? checked
                : nullValue;
    }

}
