/*
 * A stateless androidx Predicate whose test delegates to PredicateUtils.isNullValue. Its and,
 * negate and or hand this instance to the matching PredicateUtils combinator.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class DefaultPredicate implements Predicate {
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
        return PredicateUtils.isNullValue(object);
    }
}
