/*
 * Shared logic behind the androidx Predicate implementations here. and and or reject a null second
 * predicate and build composite objects, and negate wraps without a null check. andTest, orTest
 * and negatedTest hold the evaluation rules, and isEqualTo picks its predicate class by whether
 * the target is null.
 */
package unnamed;

import androidx.core.util.Predicate;

import java.util.Objects;

/**
 * Helper methods for {@link Predicate}.
 */
public abstract class Predicates {

    /**
     * Short-circuits, so other is never tested when predicate returns false.
     */
    public static boolean andTest(Predicate predicate, Predicate other, Object __) {
        return predicate.test(__)
            && other.test(__);
    }

    public static Predicate and(Predicate predicate, Predicate other) {
        Objects.requireNonNull(other);
        return new AndPredicate(predicate, other);
    }

    public static boolean negatedTest(Predicate predicate, Object __) {
        return !predicate.test(__);
    }

    public static Predicate negate(Predicate predicate) {
        return new NegatedPredicate(predicate);
    }

    /**
     * Here other runs only when predicate returns false.
     */
    public static boolean orTest(Predicate predicate, Predicate other, Object __) {
        return predicate.test(__)
                || other.test(__);
    }

    public static Predicate or(Predicate predicate, Predicate other) {
        Objects.requireNonNull(other);
        return new ComposedPredicate(predicate, other);
    }

    /**
     * A predicate that will test for equality with the given {@code targetRef}.
     *
     * @param targetRef a reference to the object to use as a test target
     */
    public static Predicate isEqualTo(Object targetRef) {
        return
            (null == targetRef)
            ? new DefaultPredicate()
            : new ValuePredicate(targetRef);
    }

    public static boolean isNullValue(Object __) {
        return Objects.isNull(__);
    }

    /**
     * A null targetRef throws NullPointerException; a null object simply yields the result of
     * equals.
     */
    public static boolean objectsEqual(Object targetRef, Object object) {
        return targetRef.equals(object);
    }

    /**
     * Unlike and and or, this defers to the target's own negate, so the result depends on how the
     * target implements negate.
     */
    public static Predicate not(Predicate target) {
        Objects.requireNonNull(target);
        return target.negate();
    }
}
