/*
 * A predicate that matches one fixed ComponentName. test compares the stored name with the input
 * using equals, and the combinators go through PredicateCombinators.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {

    public final ComponentName componentName;

    public ComponentNamePredicate(ComponentName componentName) {
        this.componentName = componentName;
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateCombinators.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateCombinators.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateCombinators.or(this, other);
    }

    @Override
    public final boolean test(Object value) {
        // A null input gives false, and a non-ComponentName input throws ClassCastException at the
        // cast.
        return componentName.equals((ComponentName) value);
    }

}
