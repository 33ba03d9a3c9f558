package unnamed;

import java.util.StringJoiner;

public abstract class StringJoiners2 {
    /**
     * Returns a new joiner, so callers never share state.
     */
    public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
