/*
 * An androidx Predicate that casts its input to Uri and lets IntentSanitizer.Builder.l decide the
 * result. Its and, negate and or methods build combinations through Predicates, with this instance
 * first.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate implements Predicate {
    @Override
    public final boolean test(Object value) {
        // A non-Uri input throws ClassCastException here.
        Uri data = (Uri) value;

        return IntentSanitizer.Builder.l(data);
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

    public UriPredicate() {
    }
}
