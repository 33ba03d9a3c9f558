package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Applies first, then second, so applyAsDouble(x) is second(first(x)).
 */
public final class ComposedDoubleOperator2 implements FailableDoubleUnaryOperator {

    /** The first operator to apply. */
    public final FailableDoubleUnaryOperator first;

    /** The second operator to apply. */
    public final FailableDoubleUnaryOperator second;

    /**
     * Create a new {@link ComposedDoubleOperator2}.
     *
     * @param first the first operator to apply.
     * @param second the second operator to apply.
     */
    public ComposedDoubleOperator2(final FailableDoubleUnaryOperator first, final FailableDoubleUnaryOperator second) {
        // Neither operator is checked for null here, so a null one fails only when applied.
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator after) {
        return FailableDoubleOperators.andThen(this, after);
    }

    /**
     * The order matters: with first = x + 1 and second = x * 2, input 3 gives 8, not 7.
     */
    @Override
    public final double applyAsDouble(double operand) throws Throwable {
        return FailableDoubleOperators.applyAndThen(first, second, operand);
    }

    @Override
    public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator before) {
        return FailableDoubleOperators.compose(this, before);
    }
}
