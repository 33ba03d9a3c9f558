/*
 * Wraps one FailableLongPredicate and tests values by passing it to LongPredicates.testNegate. Its
 * and, negate and or methods build combined predicates through LongPredicates, with this instance
 * as the left side.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongPredicate;

public final class SingleLongPredicate implements FailableLongPredicate {
	public final FailableLongPredicate predicate;

	@Override
	public final boolean test(final long value) throws Throwable {
		return LongPredicates.testNegate(predicate, value);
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
	 * The wrapped predicate is not null-checked here, so a null one fails only when a helper uses
	 * it.
	 */
	public SingleLongPredicate(final FailableLongPredicate predicate) {
		this.predicate = predicate;
	}
}
