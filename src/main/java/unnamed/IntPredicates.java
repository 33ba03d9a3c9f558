/*
 * Static logic for failable int predicates: and, or and negate wrap their inputs in
 * CompositeIntPredicate, IntPredicatePair and IntPredicateWrapper, and testAnd, testOr and
 * testNegate compute answers from the wrapped predicates. testTrue and testFalse ignore their
 * input, and truePredicate and falsePredicate return the library constants.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableIntPredicate;

public abstract class IntPredicates {
    static {
        FailableIntPredicate predicate = FailableIntPredicate.FALSE;
    }

    public static FailableIntPredicate and(FailableIntPredicate predicate, FailableIntPredicate other) {
        Objects.requireNonNull(other);
        return new CompositeIntPredicate(predicate, other);
    }

    public static boolean testAnd(FailableIntPredicate predicate, FailableIntPredicate other, int value) {
        return ((FailableIntPredicate<RuntimeException>) predicate).test(value) && ((FailableIntPredicate<RuntimeException>) other).test(value);
    }

    public static FailableIntPredicate negate(FailableIntPredicate predicate) {
        return new IntPredicateWrapper(predicate);
    }

    public static boolean testNegate(FailableIntPredicate predicate, int value) {
        // Casting to the RuntimeException variant only changes what Java's checked-exception rules
        // demand; at run time it does nothing and any throwable still propagates.
        return !((FailableIntPredicate<RuntimeException>) predicate).test(value);
    }

    public static FailableIntPredicate or(FailableIntPredicate predicate, FailableIntPredicate other) {
        Objects.requireNonNull(other);
        return new IntPredicatePair(predicate, other);
    }

    public static boolean testOr(FailableIntPredicate predicate, FailableIntPredicate other, int value) {
        // With predicate v > 10 and value 12, the first test is true and other is never called;
        // with value 3, other decides the result.
        return ((FailableIntPredicate<RuntimeException>) predicate).test(value) || ((FailableIntPredicate<RuntimeException>) other).test(value);
    }

    public static boolean testFalse(int value) {
        return false;
    }

    public static FailableIntPredicate falsePredicate() {
        return FailableIntPredicate.FALSE;
    }

    public static boolean testTrue(int value) {
        return true;
    }

    public static FailableIntPredicate truePredicate() {
        return FailableIntPredicate.TRUE;
    }
}
