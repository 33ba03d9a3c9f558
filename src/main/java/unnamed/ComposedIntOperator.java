/*
 * An int operator made of two others: applyAsInt hands both stored operators and the operand to
 * IntOperators.applyCompose, and andThen and compose chain further operators through IntOperators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

public final class ComposedIntOperator implements FailableIntUnaryOperator {
    /**
     * Stored in constructor order and passed to applyCompose in that order.
     */
    public final FailableIntUnaryOperator first;
    public final FailableIntUnaryOperator second;

    public ComposedIntOperator(FailableIntUnaryOperator first, FailableIntUnaryOperator second) {
        this.first = first;
        this.second = second;
    }

    @Override // org.apache.commons.lang3.function.FailableIntUnaryOperator
    public FailableIntUnaryOperator andThen(FailableIntUnaryOperator failableIntUnaryOperator) {
        return IntOperators.andThen(this, failableIntUnaryOperator);
    }

    @Override // org.apache.commons.lang3.function.FailableIntUnaryOperator
    public final int applyAsInt(int operand) {
        // This applyAsInt declares no checked exception, unlike ComposedDoubleOperator.
        return IntOperators.applyCompose(this.first, this.second, operand);
    }

    @Override // org.apache.commons.lang3.function.FailableIntUnaryOperator
    public FailableIntUnaryOperator compose(FailableIntUnaryOperator failableIntUnaryOperator) {
        return IntOperators.compose(this, failableIntUnaryOperator);
    }
}
