/*
 * Static building blocks for failable double operators. andThen and compose reject a null added
 * operator and wrap the pair in a composite, while applyAndThen and applyCompose fix the order in
 * which the composites evaluate. For example, ComposedDoubleOperator2 evaluates through
 * applyAndThen.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Contains various functional {@code double} operator methods as defined by
 * {@link java.util.function.DoubleUnaryOperator DoubleUnaryOperator}.
 *
 * @see java.util.function.DoubleUnaryOperator
 */
public abstract class FailableDoubleOperators {

    /**
     * The NOP singleton.
     */
    private static final FailableDoubleUnaryOperator NOP = FailableDoubleUnaryOperator.NOP;

    /**
     * A null after throws NullPointerException immediately, not later when the composite is
     * applied.
     */
    public static FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator operator, FailableDoubleUnaryOperator after) {
        Objects.requireNonNull(after);
        return new ComposedDoubleOperator2(operator, after);
    }
    /**
     * With operator x+1 and after x*2, operand 3 gives (3+1)*2 = 8, and a Throwable from either
     * operator propagates.
     */
    public static double applyAndThen(FailableDoubleUnaryOperator operator, FailableDoubleUnaryOperator after, double operand) throws Throwable {
        return after.applyAsDouble(operator.applyAsDouble(operand));
    }

    public static FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator operator, FailableDoubleUnaryOperator before) {
        Objects.requireNonNull(before);
        return new ComposedDoubleOperator(operator, before);
    }
    /**
     * This is the reverse order of applyAndThen: with operator x+1 and before x*2, operand 3 gives
     * 3*2+1 = 7.
     */
    public static double applyCompose(FailableDoubleUnaryOperator operator, FailableDoubleUnaryOperator before, double operand) throws Throwable {
        return operator.applyAsDouble(before.applyAsDouble(operand));
    }

    /**
     * Returns a new {@link IdentityDoubleOperator}.
     */
    public static FailableDoubleUnaryOperator identityOperator() {
        return new IdentityDoubleOperator();
    }
    public static double identityApply(double operand) {
        return operand;
    }

    public static double zeroApply(double operand) {
        return 0.0D;
    }

    /**
     * Gets the NOP singleton.
     *
     * @return The NOP singleton.
     */
    public static FailableDoubleUnaryOperator nop() {
        return NOP;
    }
}
