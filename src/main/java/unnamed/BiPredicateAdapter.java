/*
 * A stateless two-argument predicate whose test hands both arguments to
 * FailableBiPredicates.testFalse; and, or and negate combine it with other predicates through
 * FailableBiPredicates.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiPredicate;

public final class BiPredicateAdapter implements FailableBiPredicate {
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
    public final boolean test(Object first, Object second) {
        // Unlike the other overrides, this test declares no checked exception, so callers holding
        // this class need not handle Throwable here.
        return FailableBiPredicates.testFalse(first, second);
    }
}
