/*
 * Joins two androidx predicates: test passes both stored predicates and the value to
 * Predicates.andTest, and and, or and negate wrap this predicate through Predicates.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class AndPredicate implements Predicate {
    /**
     * Kept as given, with no null check; test reads both on each call.
     */
    public final Predicate first;
    public final Predicate second;

    public AndPredicate(Predicate first, Predicate second) {
        this.first = first;
        this.second = second;
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return Predicates.and(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return Predicates.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        return Predicates.andTest(this.first, this.second, value);
    }
}
