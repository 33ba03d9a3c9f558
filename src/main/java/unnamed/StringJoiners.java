/*
 * Builds StringJoiners from a delimiter, prefix and suffix, and merges one joiner's elements into
 * another, returning the receiving joiner.
 */
package unnamed;

import java.util.StringJoiner;

public abstract class StringJoiners {
    public static StringJoiner merge(StringJoiner joiner, StringJoiner other) {
        return joiner.merge(other);
    }

    public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
