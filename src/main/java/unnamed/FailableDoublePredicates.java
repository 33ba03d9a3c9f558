/*
 * Static logic behind the failable double predicates: and, or and negate build
 * CombinedDoublePredicate, CompositeDoublePredicate and DoublePredicateWrapper objects, while
 * testAnd, testOr and testNegate compute answers from the parts. The remaining helpers return
 * fixed answers or the library's TRUE and FALSE predicates.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public abstract class FailableDoublePredicates {
    static {
        FailableDoublePredicate predicate = FailableDoublePredicate.FALSE;
    }

    public static FailableDoublePredicate and(FailableDoublePredicate predicate, FailableDoublePredicate other) {
        Objects.requireNonNull(other);
        return new CombinedDoublePredicate(predicate, other);
    }

    public static boolean testAnd(FailableDoublePredicate predicate, FailableDoublePredicate other, double value) {
        // Short-circuits: with predicate x > 0 and value -1 the first test is false, so other is
        // never called. The RuntimeException casts only relax Java's checked-exception rules; at
        // run time they do nothing, and any throwable still propagates.
        return ((FailableDoublePredicate<RuntimeException>) predicate).test(value) && ((FailableDoublePredicate<RuntimeException>) other).test(value);
    }

    public static FailableDoublePredicate negate(FailableDoublePredicate predicate) {
        return new DoublePredicateWrapper(predicate);
    }

    public static boolean testNegate(FailableDoublePredicate predicate, double value) {
        return !((FailableDoublePredicate<RuntimeException>) predicate).test(value);
    }

    public static FailableDoublePredicate or(FailableDoublePredicate predicate, FailableDoublePredicate other) {
        Objects.requireNonNull(other);
        return new CompositeDoublePredicate(predicate, other);
    }

    public static boolean testOr(FailableDoublePredicate predicate, FailableDoublePredicate other, double value) {
        // Short-circuits the other way: other runs only when predicate returns false for the
        // value.
        return ((FailableDoublePredicate<RuntimeException>) predicate).test(value) || ((FailableDoublePredicate<RuntimeException>) other).test(value);
    }

    public static boolean testFalse(double value) {
        return false;
    }

    public static FailableDoublePredicate falsePredicate() {
        return FailableDoublePredicate.FALSE;
    }

    public static boolean testTrue(double value) {
        return true;
    }

    public static FailableDoublePredicate truePredicate() {
        return FailableDoublePredicate.TRUE;
    }
}
