/*
 * A predicate over ClipData whose test delegates to IntentSanitizer.Builder.q, while and, or and
 * negate are built through PredicateUtils.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClipDataPredicate implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.andPredicate(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.orPredicate(this, predicate);
    }

    /**
     * An argument that is not ClipData throws ClassCastException; null passes the cast and reaches
     * the helper.
     */
    @Override
    public final boolean test(Object clipData) {
        return IntentSanitizer.Builder.q((ClipData) clipData);
    }
}
