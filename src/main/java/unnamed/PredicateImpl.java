/*
 * An androidx Predicate whose test passes the value to IntentSanitizer.Builder.o and returns that
 * answer; and, or and negate pass this instance to the PredicateUtils factories of the same name
 * to build combined predicates.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class PredicateImpl implements Predicate {
    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        return IntentSanitizer.Builder.o(value);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }
}
