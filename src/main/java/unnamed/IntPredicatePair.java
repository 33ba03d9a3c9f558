package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

/**
 * Holds two int predicates and delegates evaluation to a helper taking both.
 */
public final class IntPredicatePair implements FailableIntPredicate {
    public final FailableIntPredicate first;
    public final FailableIntPredicate second;

    public IntPredicatePair(final FailableIntPredicate first, final FailableIntPredicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableIntPredicate and(FailableIntPredicate other) {
        // Returns a new predicate around this pair instead of modifying it.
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
        // Both members and the value go to one helper, which sets the order and short-circuit
        // rules.
        return IntPredicates.pairedIntPredicate(first, second, value);
    }
}
