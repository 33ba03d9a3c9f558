/*
 * A stateless double predicate whose test hands only the value to
 * FailableDoublePredicates.nopDoublePredicate, so every instance gives the same answer for a given
 * value; and, or and negate pass this instance to helpers of that class.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class DoublePredicateLeaf implements FailableDoublePredicate {
    @Override
    public FailableDoublePredicate and(FailableDoublePredicate other) {
        return FailableDoublePredicates.combinedDoublePredicate(this, other);
    }

    @Override
    public FailableDoublePredicate negate() {
        return FailableDoublePredicates.negatedDoublePredicate(this);
    }

    @Override
    public FailableDoublePredicate or(FailableDoublePredicate other) {
        return FailableDoublePredicates.alternatedDoublePredicate(this, other);
    }

    @Override
    public final boolean test(double value) {
        return FailableDoublePredicates.nopDoublePredicate(value);
    }
}
