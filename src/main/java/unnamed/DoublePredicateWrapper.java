/*
 * Wraps a single double predicate. test hands it and the value to
 * FailableDoublePredicates.forwardDoublePredicate, while and, or and negate pass the wrapper
 * itself to helpers of that class.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class DoublePredicateWrapper implements FailableDoublePredicate {
    /**
     * Fixed at construction; the constructor accepts null without a check.
     */
    public final FailableDoublePredicate predicate;

    public DoublePredicateWrapper(final FailableDoublePredicate predicate) {
        this.predicate = predicate;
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
     * The answer comes entirely from the helper; this class adds no logic of its own.
     */
    @Override
    public final boolean test(double value) {
        return FailableDoublePredicates.forwardDoublePredicate(predicate, value);
    }
}
