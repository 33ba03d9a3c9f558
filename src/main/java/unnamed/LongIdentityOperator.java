/*
 * A long unary operator whose applyAsLong delegates to FailableLongUnaryOperators.applyIdentity;
 * andThen and compose pass this instance and the other operator to the FailableLongUnaryOperators
 * factories of the same name. It has no fields, so a single instance can be shared between chains.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class LongIdentityOperator implements FailableLongUnaryOperator {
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
        // Returns operand unchanged, with no overflow.
        return FailableLongUnaryOperators.applyIdentity(operand);
    }
}
