/*
 * An int predicate over two others: test hands first, second and the value to
 * IntPredicates.testOr, and and, or and negate pass this pair to IntPredicates helpers.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

public final class IntPredicatePair implements FailableIntPredicate {
    public final FailableIntPredicate first;
    public final FailableIntPredicate second;

    /**
     * Both predicates are stored as given, null included, and never change afterward.
     */
    public IntPredicatePair(final FailableIntPredicate first, final FailableIntPredicate second) {
        this.first = first;
        this.second = second;
    }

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
        return IntPredicates.testOr(first, second, value);
    }
}
