package unnamed;

import java.util.StringJoiner;

public abstract class StringJoiners {
    public static StringJoiner merge(StringJoiner joiner, StringJoiner other) {
        // Appends the second joiner's content to the first and returns the first.
        return joiner.merge(other);
    }
}
