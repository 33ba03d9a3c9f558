package unnamed;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * Bi-predicate that is true only when both the first and the second predicate hold for the same
 * pair of arguments.
 */
public final class AndBiPredicate implements FailableBiPredicate {
    public final FailableBiPredicate first;
    public final FailableBiPredicate second;

    public AndBiPredicate(FailableBiPredicate failableBiPredicate, FailableBiPredicate failableBiPredicate2) {
        this.first = failableBiPredicate;
        this.second = failableBiPredicate2;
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
    public final boolean test(Object obj, Object obj2) throws Throwable {
        return FailableBiPredicates.andTest(this.first, this.second, obj, obj2);
    }
}
