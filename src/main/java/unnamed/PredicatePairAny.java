/*
 * A failable predicate that holds two parts. test returns FailablePredicates.testAnd's result for
 * first, second and the input. and, negate and or compose this pair through FailablePredicates.
 */
package unnamed;

import org.apache.commons.lang3.function.FailablePredicate;

public final class PredicatePairAny implements FailablePredicate {

    public final FailablePredicate first;
    public final FailablePredicate second;

    public PredicatePairAny(FailablePredicate first, FailablePredicate second) {
        this.first = first;
        this.second = second;
    }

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
    public final boolean test(Object input) throws Throwable {
        // Because Throwable is declared here, callers must catch it or declare it themselves.
        return FailablePredicates.testAnd(first, second, input);
    }

}
