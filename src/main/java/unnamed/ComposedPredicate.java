/*
 * Combines two androidx Predicates. test passes both, with the object, to PredicateUtils.orTest,
 * while and, negate and or hand this object to the matching PredicateUtils helper, so further
 * combining treats the pair as one predicate.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class ComposedPredicate implements Predicate {
    public final Predicate first;
    public final Predicate second;

    public ComposedPredicate(Predicate first, Predicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public final boolean test(Object object) {
        return PredicateUtils.orTest(this.first, this.second, object);
    }
}
