package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * Applies first, then second, so applyAsInt(x) is second(first(x)).
 */
public final class ComposedIntOperator2 implements FailableIntUnaryOperator {

    /** The first operator to apply. */
    public final FailableIntUnaryOperator first;

    /** The second operator to apply. */
    public final FailableIntUnaryOperator second;

    /**
     * Create a new {@link ComposedIntOperator2}.
     *
     * @param first the first operator to apply.
     * @param second the second operator to apply.
     */
    public ComposedIntOperator2(final FailableIntUnaryOperator first, final FailableIntUnaryOperator second) {
        // Neither operator is checked for null here, so a null one fails only when applied.
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableIntUnaryOperator andThen(FailableIntUnaryOperator after) {
        return IntOperators.andThen(this, after);
    }

    /**
     * The order matters: with first = x + 1 and second = x * 2, input 3 gives 8; swapped it gives
     * 7.
     */
    @Override
    public final int applyAsInt(int operand) throws Throwable {
        return IntOperators.applyAndThen(first, second, operand);
    }

    @Override
    public FailableIntUnaryOperator compose(FailableIntUnaryOperator before) {
        return IntOperators.compose(this, before);
    }
}
