/*
 * Helpers that call CancellationPolicy time methods and supply the current wall-clock time from
 * System.currentTimeMillis where the caller gives none. remainingTimeWithDefaults fills in skipped
 * arguments according to a bit mask, while the other methods each fix one argument.
 */
package unnamed;

import io.renbeza.client.domain.CancellationPolicy;

import java.util.concurrent.TimeUnit;

public abstract class CancellationPolicies {
	// Bit 2 of the mask defaults the evaluation time to now, bit 4 the unit to milliseconds.
	public static long remainingTimeWithDefaults(final CancellationPolicy policy, long startTimeMillis, long elapsedTimeMillis, TimeUnit unit, int mask, Object handler) {
		// A non-null handler is always rejected, so only a null handler reaches the policy.
		if (handler != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: remainingTime");
		} else {
			// Example: mask 6 sets both bits, so the passed evaluation time and unit are replaced
			// and the call becomes remainingTime(start, now, MILLISECONDS). Mask 0 passes all
			// three values through unchanged.
			if ((mask & 2) != 0) {
				elapsedTimeMillis = System.currentTimeMillis();
			}

			if ((mask & 4) != 0) {
				unit = TimeUnit.MILLISECONDS;
			}

			return policy.remainingTime(startTimeMillis, elapsedTimeMillis, unit);
		}
	}

	public static void noOp() {
	}

	public static long remainingSince(CancellationPolicy policy, long startTimeMillis) {
		return policy.remainingTime(startTimeMillis, System.currentTimeMillis());
	}

	public static long deadlineFromNow(CancellationPolicy policy) {
		return policy.deadlineAt(System.currentTimeMillis());
	}

	public static long remainingIn(CancellationPolicy policy, long startTimeMillis, TimeUnit timeUnit) {
		return policy.remainingTime(startTimeMillis, System.currentTimeMillis(), timeUnit);
	}

	/**
	 * Gives the same result as remainingIn with MILLISECONDS, but at a time the caller chooses, so
	 * the result does not depend on the clock.
	 */
	public static long remainingAt(CancellationPolicy policy, long startTimeMillis, long evaluationTimeMillis) {
		return policy.remainingTime(startTimeMillis, evaluationTimeMillis, TimeUnit.MILLISECONDS);
	}
}
