/*
 * A predicate that holds a class and an inner predicate. test hands both, plus the tested value,
 * to IntentSanitizer.Builder.e and returns its answer. and, negate and or build combinations
 * through PredicateCombinators.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClassPredicate implements Predicate {

    public final Class clazz;
    public final Predicate predicate;

    /**
     * Both references are stored as given, with no null checks.
     */
    public ClassPredicate(Class clazz, Predicate predicate) {
        this.clazz = clazz;
        this.predicate = predicate;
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
        return IntentSanitizer.Builder.e(clazz, predicate, value);
    }

}
