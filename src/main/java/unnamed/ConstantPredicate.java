/*
 * A failable predicate whose test returns FailablePredicates.alwaysFalse for its input. and,
 * negate and or are composed through FailablePredicates.
 */
package unnamed;

import org.apache.commons.lang3.function.FailablePredicate;

public final class ConstantPredicate implements FailablePredicate {

    @Override
    public FailablePredicate and(FailablePredicate predicate) {
        return FailablePredicates.and(this, predicate);
    }

    @Override
    public FailablePredicate negate() {
        return FailablePredicates.negate(this);
    }

    @Override
    public FailablePredicate or(FailablePredicate predicate) {
        return FailablePredicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object input) {
        // The class has no fields, so any instance can serve every caller.
        return FailablePredicates.alwaysFalse(input);
    }

}
