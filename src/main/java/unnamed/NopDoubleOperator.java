/*
 * A stateless double operator whose applyAsDouble hands the operand to
 * FailableDoubleOperators.zeroApply; andThen and compose chain it with other operators through
 * FailableDoubleOperators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

public final class NopDoubleOperator implements FailableDoubleUnaryOperator {
    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator failableDoubleUnaryOperator) {
        return FailableDoubleOperators.andThen(this, failableDoubleUnaryOperator);
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public final double applyAsDouble(double operand) {
        return FailableDoubleOperators.zeroApply(operand);
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator failableDoubleUnaryOperator) {
        return FailableDoubleOperators.compose(this, failableDoubleUnaryOperator);
    }
}
