/*
 * Appends rhs into lhs and returns lhs itself, so lhs is mutated.
 */
package unnamed;

import java.util.function.BinaryOperator;

public final class StringBuilderConcat implements BinaryOperator<StringBuilder> {
    @Override
    public final StringBuilder apply(StringBuilder lhs, StringBuilder rhs) {
        return lhs.append(rhs);
    }
}
