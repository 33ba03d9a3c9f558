/*
 * An int operator that returns its operand unchanged through IntOperators.identityApply. Its
 * andThen and compose delegate to IntOperators, so it chains with other failable int operators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

public final class IdentityIntOperator2 implements FailableIntUnaryOperator {
    @Override
    public FailableIntUnaryOperator andThen(FailableIntUnaryOperator after) {
        return IntOperators.andThen(this, after);
    }

    @Override
    public final int applyAsInt(int operand)  {
        return IntOperators.identityApply(operand);
    }

    @Override
    public FailableIntUnaryOperator compose(FailableIntUnaryOperator before) {
        return IntOperators.compose(this, before);
    }
}
