/*
 * Adapts a java.util.function.Predicate to the androidx Predicate interface for clip-data items.
 * test casts its argument to ClipData.Item and forwards it to the wrapped predicate, while and,
 * negate and or are built by the shared Predicates helpers.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

/**
 * A {@link Predicate} over {@link ClipData.Item} elements that delegates to a
 * {@link java.util.function.Predicate}.
 */
public final class ClipItemPredicate implements Predicate {

    public final java.util.function.Predicate predicate;


    public ClipItemPredicate(java.util.function.Predicate predicate) {
        this.predicate = predicate;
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

    /**
     * A non-Item argument fails the cast with ClassCastException before the wrapped predicate
     * runs, but null passes the cast.
     */
    @Override
    public final boolean test(Object item) {
        return this.predicate.test((ClipData.Item) item);
    }
}
