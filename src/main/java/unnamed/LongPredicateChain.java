/*
 * Holds two FailableLongPredicates and tests a value by handing both to LongPredicates.testOr. Its
 * and, negate and or methods each build a new combined predicate with this chain as the left
 * operand, so chains can nest.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongPredicate;

public final class LongPredicateChain implements FailableLongPredicate {
	public final FailableLongPredicate first;

	public final FailableLongPredicate second;

	@Override
	public final boolean test(final long value) throws Throwable {
		return LongPredicates.testOr(first, second, value);
	}

	@Override
	public FailableLongPredicate and(final FailableLongPredicate other) {
		return LongPredicates.and(this, other);
	}

	@Override
	public FailableLongPredicate negate() {
		return LongPredicates.negate(this);
	}

	@Override
	public FailableLongPredicate or(final FailableLongPredicate other) {
		return LongPredicates.or(this, other);
	}

	/**
	 * Neither predicate is null-checked here.
	 */
	public LongPredicateChain(final FailableLongPredicate first, final FailableLongPredicate second) {
		this.first = first;
		this.second = second;
	}
}
