package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * Helper methods for {@link FailableBiPredicate}.
 */
public abstract class FailableBiPredicates {

    static {
        FailableBiPredicate predicate = FailableBiPredicate.FALSE;
    }

    public static FailableBiPredicate and(FailableBiPredicate predicate, FailableBiPredicate other) {
        Objects.requireNonNull(other);
        // Fails fast on a null other; the first predicate is not checked.
        return new AndBiPredicate(predicate, other);
    }
    public static boolean andTest(FailableBiPredicate first, FailableBiPredicate predicate, Object t, Object u) throws Throwable {
        // Short-circuits: the second predicate is not run when the first returns false.
        return first.test(t, u) && predicate.test(t, u);
    }

    public static FailableBiPredicate negate(FailableBiPredicate predicate) {
        // The result inverts each result of the given predicate.
        return new ComposedBiPredicate(predicate);
    }
    public static boolean negatedTest(FailableBiPredicate predicate, Object t, Object u) throws Throwable {
        return !predicate.test(t, u);
    }

    public static FailableBiPredicate or(FailableBiPredicate first, FailableBiPredicate predicate) {
        Objects.requireNonNull(predicate);
        // Fails fast on a null second predicate.
        return new OrBiPredicate(first, predicate);
    }

    public static boolean orTest(FailableBiPredicate first, FailableBiPredicate predicate, Object t, Object u) throws Throwable {
        // Short-circuits: the second predicate is not run when the first returns true.
        return first.test(t, u) || predicate.test(t, u);
    }

    /**
     * Gets the FALSE singleton.
     *
     * @return The FALSE singleton.
     */
    public static FailableBiPredicate falsePredicate() {
        return FailableBiPredicate.FALSE;
    }

    /**
     * A predicate that always returns false.
     *
     * @param object1  the first object input to the predicate
     * @param object2  the second object input to the predicate
     * @return false
     */
    public static boolean testFalse(final Object object1, final Object object2) {
        // The arguments are ignored.
        return false;
    }

    /**
     * A predicate that always returns true.
     *
     * @param object1  the first object input to the predicate
     * @param object2  the second object input to the predicate
     * @return true
     */
    public static boolean testTrue(final Object object1, final Object object2) {
        // The arguments are ignored.
        return true;
    }

    /**
     * Gets the TRUE singleton.
     *
     * @return The TRUE singleton.
     */
    public static FailableBiPredicate truePredicate() {
        return FailableBiPredicate.TRUE;
    }
}
