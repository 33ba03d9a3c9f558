/*
 * A double operator built from two others: each applyAsDouble passes both stored operators and the
 * operand to FailableDoubleOperators.applyCompose, and andThen and compose chain this operator
 * with a further one through FailableDoubleOperators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

public final class ComposedDoubleOperator implements FailableDoubleUnaryOperator {
    /**
     * Held in the order given to the constructor; applyCompose receives them in that same order.
     */
    public final FailableDoubleUnaryOperator first;
    public final FailableDoubleUnaryOperator second;

    public ComposedDoubleOperator(FailableDoubleUnaryOperator first, FailableDoubleUnaryOperator second) {
        this.first = first;
        this.second = second;
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator failableDoubleUnaryOperator) {
        return FailableDoubleOperators.andThen(this, failableDoubleUnaryOperator);
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public final double applyAsDouble(double operand) throws Throwable {
        // Declares Throwable, so a failure in either stored operator reaches the caller.
        return FailableDoubleOperators.applyCompose(this.first, this.second, operand);
    }

    @Override // org.apache.commons.lang3.function.FailableDoubleUnaryOperator
    public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator failableDoubleUnaryOperator) {
        return FailableDoubleOperators.compose(this, failableDoubleUnaryOperator);
    }
}
