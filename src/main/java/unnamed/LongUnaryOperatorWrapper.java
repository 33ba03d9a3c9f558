/*
 * A long unary operator with no fields: applyAsLong hands the operand to
 * FailableLongUnaryOperators.applyWrapped and returns its result, while andThen and compose route
 * through the FailableLongUnaryOperators factories with this instance as the receiver.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class LongUnaryOperatorWrapper implements FailableLongUnaryOperator {
    @Override // org.apache.commons.lang3.function.FailableLongUnaryOperator
    public FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.andThen(this, operator);
    }

    @Override // org.apache.commons.lang3.function.FailableLongUnaryOperator
    public FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.compose(this, operator);
    }

    @Override // org.apache.commons.lang3.function.FailableLongUnaryOperator
    public final long applyAsLong(long operand) {
        return FailableLongUnaryOperators.applyWrapped(operand);
    }
}
