/*
 * An androidx Predicate that casts its input to String and defers to IntentSanitizer.Builder.p.
 * Its and, negate and or methods build combined predicates through Predicates, passing this
 * instance.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class SanitizerStringPredicate implements Predicate {
    @Override
    public final boolean test(Object value) {
        // A non-String input fails here with ClassCastException, while null passes the cast
        // unchanged.
        String action = (String) value;

        return IntentSanitizer.Builder.p(action);
    }

    @Override
    public Predicate and(Predicate other) {
        return Predicates.and(this, other);
    }

    @Override
    public Predicate negate() {
        return Predicates.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return Predicates.or(this, other);
    }

    public SanitizerStringPredicate() {
    }
}
