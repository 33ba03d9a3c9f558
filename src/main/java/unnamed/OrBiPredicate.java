/*
 * A two-argument predicate holding two others: each test passes both of them and both arguments to
 * FailableBiPredicates.orTest, while and, or and negate wrap this predicate through
 * FailableBiPredicates.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiPredicate;

public final class OrBiPredicate implements FailableBiPredicate {
    /**
     * Stored as given with no null check, and passed to orTest in constructor order.
     */
    public final FailableBiPredicate first;
    public final FailableBiPredicate second;

    public OrBiPredicate(FailableBiPredicate first, FailableBiPredicate second) {
        this.first = first;
        this.second = second;
    }

    @Override // org.apache.commons.lang3.function.FailableBiPredicate
    public FailableBiPredicate and(FailableBiPredicate failableBiPredicate) {
        return FailableBiPredicates.and(this, failableBiPredicate);
    }

    @Override // org.apache.commons.lang3.function.FailableBiPredicate
    public FailableBiPredicate negate() {
        return FailableBiPredicates.negate(this);
    }

    @Override // org.apache.commons.lang3.function.FailableBiPredicate
    public FailableBiPredicate or(FailableBiPredicate failableBiPredicate) {
        return FailableBiPredicates.or(this, failableBiPredicate);
    }

    @Override // org.apache.commons.lang3.function.FailableBiPredicate
    public final boolean test(Object t, Object u) throws Throwable {
        // Anything orTest throws reaches the caller, as test declares Throwable.
        return FailableBiPredicates.orTest(this.first, this.second, t, u);
    }
}
