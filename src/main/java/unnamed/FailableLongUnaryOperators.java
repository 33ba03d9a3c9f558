/*
 * Static building blocks for FailableLongUnaryOperator. andThen and compose wrap two operators in
 * AndThenLongOperator or ComposedLongOperator, and ComposedLongOperator's applyAsLong calls back
 * into applyCompose here. applyAndThen and applyCompose differ only in which operator runs first.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public abstract class FailableLongUnaryOperators {
    public static FailableLongUnaryOperator andThen(FailableLongUnaryOperator receiver, FailableLongUnaryOperator after) {
        FailableLongUnaryOperator result;

        // The null check happens when the operator is built, not when it is applied; receiver
        // itself is never checked.
        if (after != null) {
            result = new AndThenLongOperator(receiver, after);
        } else {
            throw new NullPointerException();
        }

        return result;
    }

    public static FailableLongUnaryOperator compose(FailableLongUnaryOperator receiver, FailableLongUnaryOperator before) {
        FailableLongUnaryOperator result;

        if (before != null) {
            result = new ComposedLongOperator(receiver, before);
        } else {
            throw new NullPointerException();
        }

        return result;
    }

    /**
     * Runs receiver first. Example: with receiver x+1 and after x*2, input 3 gives (3+1)*2 = 8.
     */
    public static long applyAndThen(FailableLongUnaryOperator receiver, FailableLongUnaryOperator after, long value) throws Throwable {
        return after.applyAsLong(receiver.applyAsLong(value));
    }

    /**
     * Runs before first. Example: with receiver x+1 and before x*2, input 3 gives 3*2+1 = 7.
     */
    public static long applyCompose(FailableLongUnaryOperator receiver, FailableLongUnaryOperator before, long value) throws Throwable {
        return receiver.applyAsLong(before.applyAsLong(value));
    }

    public static FailableLongUnaryOperator identity() {
        // Each call builds a new IdentityLongOperator instance.
        return new IdentityLongOperator();
    }

    public static long passThrough(long value) {
        return value;
    }

    public static long zeroValue(long value) {
        return 0L;
    }

    public static FailableLongUnaryOperator nop() {
        return FailableLongUnaryOperator.NOP;
    }

    static {
        FailableLongUnaryOperator operator = FailableLongUnaryOperator.NOP;
    }
}
