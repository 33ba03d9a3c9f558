/*
 * Holds two FailableLongUnaryOperators. applyAsLong hands both to
 * FailableLongUnaryOperators.applyCompose, which applies second to the input and then first to
 * that result; andThen and compose wrap this object again through the same helper class.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class ComposedLongOperator implements FailableLongUnaryOperator {
    public final FailableLongUnaryOperator first;
    public final FailableLongUnaryOperator second;

    public ComposedLongOperator(FailableLongUnaryOperator first, FailableLongUnaryOperator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.andThen(this, operator);
    }

    @Override
    public final long applyAsLong(long value) throws Throwable {
        // Example: with first as x+1 and second as x*2, input 3 gives 3*2 = 6, then 6+1 = 7.
        return FailableLongUnaryOperators.applyCompose(this.first, this.second, value);
    }

    @Override
    public FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.compose(this, operator);
    }
}
