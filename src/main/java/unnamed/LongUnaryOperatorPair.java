/*
 * Holds two long operators and evaluates them together through
 * FailableLongUnaryOperators.applyBoth; andThen and compose hand this pair to the factories of the
 * same name, so a longer chain wraps this pair in whatever those factories return.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class LongUnaryOperatorPair implements FailableLongUnaryOperator {
    /**
     * Both operators are final and set once, so a pair never changes after construction; neither
     * is null-checked by the constructor.
     */
    public final FailableLongUnaryOperator first;
    public final FailableLongUnaryOperator second;

    public LongUnaryOperatorPair(FailableLongUnaryOperator first, FailableLongUnaryOperator second) {
        this.first = first;
        this.second = second;
    }

    @Override // org.apache.commons.lang3.function.FailableLongUnaryOperator
    public FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.andThen(this, operator);
    }

    @Override // org.apache.commons.lang3.function.FailableLongUnaryOperator
    public final long applyAsLong(long operand) {
        // Order matters: first sees operand and second sees first's result. If first throws, second
        // never runs.
        return FailableLongUnaryOperators.applyBoth(this.first, this.second, operand);
    }

    @Override // org.apache.commons.lang3.function.FailableLongUnaryOperator
    public FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.compose(this, operator);
    }
}
