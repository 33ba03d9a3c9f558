/*
 * Wraps one FailableBiPredicate and routes every operation to static helpers in
 * FailableBiPredicates. The and, or and negate methods pass this wrapper as the left operand, and
 * test hands the wrapped predicate plus both arguments to negatedTest.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiPredicate;

public final class ComposedBiPredicate implements FailableBiPredicate {
    /**
     * Set once in the constructor; test reads it on every call.
     */
    public final FailableBiPredicate predicate;

    public ComposedBiPredicate(FailableBiPredicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public FailableBiPredicate and(FailableBiPredicate other) {
        return FailableBiPredicates.and(this, other);
    }

    @Override
    public FailableBiPredicate negate() {
        return FailableBiPredicates.negate(this);
    }

    @Override
    public FailableBiPredicate or(FailableBiPredicate other) {
        return FailableBiPredicates.or(this, other);
    }

    @Override
    public final boolean test(Object first, Object second) throws Throwable {
        return FailableBiPredicates.negatedTest(this.predicate, first, second);
    }
}
