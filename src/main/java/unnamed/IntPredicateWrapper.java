package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

/**
 * Delegates every test to the single wrapped int predicate.
 */
public final class IntPredicateWrapper implements FailableIntPredicate {
    public final FailableIntPredicate predicate;

    public IntPredicateWrapper(final FailableIntPredicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public FailableIntPredicate and(FailableIntPredicate other) {
        // Returns a new predicate around this one; the wrapped field stays final.
        return IntPredicates.combinedIntPredicate(this, other);
    }

    @Override
    public FailableIntPredicate negate() {
        return IntPredicates.negatedIntPredicate(this);
    }

    @Override
    public FailableIntPredicate or(FailableIntPredicate other) {
        return IntPredicates.alternatedIntPredicate(this, other);
    }

    @Override
    public final boolean test(int value) {
        // The wrapped predicate receives the value unchanged through the helper.
        return IntPredicates.forwardIntPredicate(predicate, value);
    }
}
