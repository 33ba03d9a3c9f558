/*
 * Static helpers for combining FailablePredicates. testAnd, testOr and testNegated evaluate
 * predicates on one value, and and, or and not wrap predicates in combining objects. Both and and
 * or reject a null other at once with NullPointerException.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailablePredicate;

public abstract class FailablePredicates {
	public static boolean testNegated(final FailablePredicate negated, final Object value) throws Throwable {
		return !negated.test(value);
	}

	/**
	 * Short-circuits: other is tested only when predicate returns false, so once predicate returns
	 * true, an other that would throw is never reached.
	 */
	public static boolean testOr(final FailablePredicate predicate, final FailablePredicate other, final Object value) throws Throwable {
		return predicate.test(value) || other.test(value);
	}

	public static FailablePredicate and(final FailablePredicate predicate, final FailablePredicate other) {
		Objects.requireNonNull(other);
		return new unnamed.PredicatePairAny(predicate, other);
	}

	public static FailablePredicate or(final FailablePredicate predicate, final FailablePredicate other) {
		Objects.requireNonNull(other);
		return new unnamed.PredicatePairAll(predicate, other);
	}

	public static FailablePredicate not(FailablePredicate predicate) {
		return new unnamed.NegatedPredicate(predicate);
	}

	/**
	 * Short-circuits: other runs only if predicate returned true. An exception from predicate
	 * propagates, and other is skipped.
	 */
	public static boolean testAnd(final FailablePredicate predicate, final FailablePredicate other, final Object value) throws Throwable {
		return predicate.test(value) && other.test(value);
	}

	public static FailablePredicate falsePredicate() {
		// Returns the library's shared FALSE constant; the cast only adapts the raw type.
		return (FailablePredicate)FailablePredicate.FALSE;
	}

	public static boolean alwaysFalse(Object value) {
		return false;
	}

	public static boolean alwaysTrue(Object value) {
		return true;
	}

	public static FailablePredicate truePredicate() {
		// Returns the library's shared TRUE constant, cast to the raw type like falsePredicate.
		return (FailablePredicate)FailablePredicate.TRUE;
	}

	static {
		FailablePredicate predicate = FailablePredicate.FALSE;
	}
}
