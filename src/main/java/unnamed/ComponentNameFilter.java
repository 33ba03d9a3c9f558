/*
 * A predicate over ComponentName values. test casts its input and returns
 * IntentSanitizer.Builder.j's answer, and and, negate and or build combinations through
 * PredicateCombinators.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNameFilter implements Predicate {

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
    public final boolean test(Object input) {
        // Any input that is not a ComponentName throws ClassCastException before j runs.
        return IntentSanitizer.Builder.j((ComponentName) input);
    }

}
