/*
 * A stateless int operator whose applyAsInt defers to IntOperators.identityApply; andThen and
 * compose build chains with it through IntOperators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

public final class IdentityIntOperator implements FailableIntUnaryOperator {
    @Override // org.apache.commons.lang3.function.FailableIntUnaryOperator
    public FailableIntUnaryOperator andThen(FailableIntUnaryOperator failableIntUnaryOperator) {
        return IntOperators.andThen(this, failableIntUnaryOperator);
    }

    @Override // org.apache.commons.lang3.function.FailableIntUnaryOperator
    public final int applyAsInt(int operand) {
        return IntOperators.identityApply(operand);
    }

    @Override // org.apache.commons.lang3.function.FailableIntUnaryOperator
    public FailableIntUnaryOperator compose(FailableIntUnaryOperator failableIntUnaryOperator) {
        return IntOperators.compose(this, failableIntUnaryOperator);
    }
}
