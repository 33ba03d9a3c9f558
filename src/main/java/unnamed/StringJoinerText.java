/*
 * Returns a StringJoiner's current text, with prefix and suffix included.
 */
package unnamed;

import java.util.StringJoiner;

public abstract class StringJoinerText {
    public static String toText(StringJoiner stringJoiner) {
        return stringJoiner.toString();
    }
}
