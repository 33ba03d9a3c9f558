package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

/**
 * Negates every test of the single wrapped int predicate.
 */
public final class IntPredicateWrapper implements FailableIntPredicate {
    public final FailableIntPredicate predicate;

    public IntPredicateWrapper(final FailableIntPredicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public FailableIntPredicate and(FailableIntPredicate other) {
        // Returns a new predicate around this one; the wrapped field stays final.
        return IntPredicates.and(this, other);
    }

    @Override
    public FailableIntPredicate negate() {
        return IntPredicates.negate(this);
    }

    @Override
    public FailableIntPredicate or(FailableIntPredicate other) {
        return IntPredicates.or(this, other);
    }

    @Override
    public final boolean test(int value) {
        // The wrapped predicate receives the value unchanged; the helper inverts its answer.
        return IntPredicates.testNegate(predicate, value);
    }
}
