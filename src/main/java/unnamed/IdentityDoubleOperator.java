/*
 * A stateless double operator whose applyAsDouble defers to FailableDoubleOperators.identityApply
 * and which chains with other operators through FailableDoubleOperators.andThen and compose.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

public final class IdentityDoubleOperator implements FailableDoubleUnaryOperator {
    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator failableDoubleUnaryOperator) {
        return FailableDoubleOperators.andThen(this, failableDoubleUnaryOperator);
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public final double applyAsDouble(double operand) {
        return FailableDoubleOperators.identityApply(operand);
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator failableDoubleUnaryOperator) {
        return FailableDoubleOperators.compose(this, failableDoubleUnaryOperator);
    }
}
