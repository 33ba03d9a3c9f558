/*
 * A stateless int predicate whose test goes straight to IntPredicates.testTrue; and, or and negate
 * each pass this instance to the matching IntPredicates helper.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

public final class IntPredicateLeaf implements FailableIntPredicate {
    /**
     * These return the helper's result; this object itself is never modified.
     */
    @Override
    public FailableIntPredicate and(FailableIntPredicate other) {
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
        // True for every value, never depending on instance state.
        return IntPredicates.testTrue(value);
    }
}
