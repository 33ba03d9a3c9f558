package unnamed;

import java.util.StringJoiner;

public abstract class StringJoiners {
    public static StringJoiner merge(StringJoiner stringJoiner, StringJoiner stringJoiner2) {
        // Appends the second joiner's content to the first and returns the first.
        return stringJoiner.merge(stringJoiner2);
    }
}
