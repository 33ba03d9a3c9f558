package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

/**
 * Predicate with no state; its answer comes entirely from the helper in test.
 */
public final class IntPredicateLeaf implements FailableIntPredicate {
    @Override
    public FailableIntPredicate and(FailableIntPredicate other) {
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
        // The result depends only on the value passed, never on instance state.
        return IntPredicates.nopIntPredicate(value);
    }
}
