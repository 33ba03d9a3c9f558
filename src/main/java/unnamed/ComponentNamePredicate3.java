/*
 * Checks ComponentName values against a package name fixed at construction. test casts its
 * argument and hands the package name and the component to IntentSanitizer.Builder.c, returning
 * that boolean unchanged. The and, negate and or methods are combined through the Predicates
 * helpers.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * A {@link Predicate} over {@link ComponentName} values checked against {@code packageName}
 * by {@link IntentSanitizer.Builder}.
 */
public final class ComponentNamePredicate3 implements Predicate {

    /**
     * Every later test call passes this same package name, because the field is final.
     */
    public ComponentNamePredicate3(String packageName) {
        this.packageName = packageName;
    }

    public final String packageName;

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
     * An argument that is not a ComponentName raises ClassCastException here.
     */
    @Override
    public final boolean test(Object componentName) {
        return IntentSanitizer.Builder.c(packageName, (ComponentName) componentName);
    }
}
