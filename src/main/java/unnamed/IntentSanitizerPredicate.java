/*
 * A URI predicate that holds one string and tests each value by casting it to Uri and passing both
 * to IntentSanitizer.Builder.g.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentSanitizerPredicate implements Predicate {
    public final String allowedAction;

    public IntentSanitizerPredicate(String allowedAction) {
        this.allowedAction = allowedAction;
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
    public final boolean test(Object uri) {
        // A value that is not a Uri makes the cast throw ClassCastException; null passes the cast
        // unchanged.
        return IntentSanitizer.Builder.g(this.allowedAction, (Uri) uri);
    }
}
