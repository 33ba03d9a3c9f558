/*
 * A predicate holding one value and testing each input against it through Predicates.objectsEqual;
 * and, or and negate combine it through Predicates.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class ValuePredicate implements Predicate {
    /**
     * May be null; it is kept as given and passed first to objectsEqual.
     */
    public final Object value;

    public ValuePredicate(Object value) {
        this.value = value;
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
    public final boolean test(Object input) {
        return Predicates.objectsEqual(this.value, input);
    }
}
