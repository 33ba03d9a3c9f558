/*
 * A FailableLongPredicate whose test delegates to LongPredicates.alwaysFalse. Its and, negate and
 * or methods each build a combined predicate through the matching LongPredicates helper, with this
 * instance as the left side.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongPredicate;

public final class AlwaysFalseLongPredicate implements FailableLongPredicate {
	@Override
	public final boolean test(final long value) {
		return LongPredicates.alwaysFalse(value);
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

	public AlwaysFalseLongPredicate() {
	}
}
