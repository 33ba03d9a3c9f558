/*
 * Throws ClassCastException for any non-null value and returns silently for null.
 */
package unnamed;

public abstract class CastChecks {
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }
}
