/*
 * A double predicate whose test answers through FailableDoublePredicates.testTrue; its or, negate
 * and and pass this instance to the matching FailableDoublePredicates factory, which wraps it in a
 * new combined or negated predicate object.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class DoublePredicateImpl implements FailableDoublePredicate {
    @Override // org.apache.commons.lang3.function.FailableDoublePredicate
    public FailableDoublePredicate or(FailableDoublePredicate failableDoublePredicate) {
        // A null argument makes or throw NullPointerException from the factory before any combined
        // predicate is built; and behaves the same way.
        return FailableDoublePredicates.or(this, failableDoublePredicate);
    }

    @Override // org.apache.commons.lang3.function.FailableDoublePredicate
    public FailableDoublePredicate negate() {
        return FailableDoublePredicates.negate(this);
    }

    @Override // org.apache.commons.lang3.function.FailableDoublePredicate
    public FailableDoublePredicate and(FailableDoublePredicate failableDoublePredicate) {
        return FailableDoublePredicates.and(this, failableDoublePredicate);
    }

    // Accepts every value.
    @Override // org.apache.commons.lang3.function.FailableDoublePredicate
    public final boolean test(double value) {
        return FailableDoublePredicates.testTrue(value);
    }
}
