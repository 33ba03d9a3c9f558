package unnamed;

import androidx.core.util.Predicate;

public final class StringEqualsPredicate implements Predicate {

    /**
     * Creates a Predicate that tests whether the given string equals {@code target}.
     */
    public StringEqualsPredicate(String target) {
        this.target = target;
    }

    /**
     * The string to compare with.
     */
    public final String target;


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

    @Override
    public final boolean test(Object __) {
        // Throws ClassCastException for a non-String argument and NullPointerException if target
        // is null; a null argument returns false.
        return target.equals((String)__);
    }
}
