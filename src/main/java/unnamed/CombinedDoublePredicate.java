/*
 * A double predicate that holds two others. test hands both and the value to a
 * FailableDoublePredicates helper, and and, or and negate each pass this instance to a helper of
 * that class.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class CombinedDoublePredicate implements FailableDoublePredicate {
    public final FailableDoublePredicate first;
    public final FailableDoublePredicate second;

    /**
     * Neither argument is checked for null here.
     */
    public CombinedDoublePredicate(final FailableDoublePredicate first, final FailableDoublePredicate second) {
        this.first = first;
        this.second = second;
    }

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

    /**
     * first, second and value are forwarded in that order, and the result comes entirely from the
     * helper.
     */
    @Override
    public final boolean test(double value) {
        return FailableDoublePredicates.initializeCombinedDoublePredicate(first, second, value);
    }
}
