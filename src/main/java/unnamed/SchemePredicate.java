/*
 * An androidx Predicate bound to one scheme string. test casts the input to Uri and passes the
 * scheme and the Uri to IntentSanitizer.Builder.h, while combinations go through Predicates.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class SchemePredicate implements Predicate {
	public final String scheme;

	@Override
	public final boolean test(Object value) {
		// A non-Uri input throws ClassCastException, while null passes the cast unchanged.
		Uri data = (Uri) value;

		return IntentSanitizer.Builder.h(scheme, data);
	}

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

	public SchemePredicate(String testUri) {
		this.scheme = testUri;
	}
}
