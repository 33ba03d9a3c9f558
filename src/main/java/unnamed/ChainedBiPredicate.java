/*
 * A two-argument failable predicate whose test accepts every pair through
 * FailableBiPredicates.testTrue. Its and, negate and or pass this instance to the matching
 * FailableBiPredicates factories, which wrap it in new predicate objects.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * A {@link FailableBiPredicate} that always returns {@code true}.
 */
public final class ChainedBiPredicate implements FailableBiPredicate {

    /**
     * A null predicate throws NullPointerException inside FailableBiPredicates.and before any
     * object is built.
     */
    @Override
    public FailableBiPredicate and(FailableBiPredicate predicate) {
        return FailableBiPredicates.and(this, predicate);
    }

    @Override
    public FailableBiPredicate negate() {
        return FailableBiPredicates.negate(this);
    }

    @Override
    public FailableBiPredicate or(FailableBiPredicate predicate) {
        return FailableBiPredicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t, Object u) {
        return FailableBiPredicates.testTrue(t, u);
    }
}
