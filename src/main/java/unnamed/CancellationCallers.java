package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.transaction.CancellationTransaction;
import io.renbeza.client.transaction.TransactionManager;

import java.util.Locale;

/**
 * Static entry points for the cancellation caller; each overload forwards its arguments unchanged.
 */
public abstract class CancellationCallers {
	/**
	 * Null locale, process or requestCode arguments are boxed and passed on as they are.
	 */
	public static Request startCancellationFlagged(final TransactionManager manager, final String requestId, final Locale locale, final Boolean process, final CallerCallback callerCallback) {
		return CancellationTransaction.Caller.call(manager, requestId, locale, process, callerCallback);
	}

	public static Request startCancellation(final TransactionManager txm, final CallerCallback callback) {
		// Shortest form: no request id, locale, flag or requestCode is given.
		return CancellationTransaction.Caller.call(txm, callback);
	}

	public static Request startCancellationFor(final TransactionManager txm, final String requestId, final CallerCallback callback) {
		return CancellationTransaction.Caller.call(txm, requestId, callback);
	}

	public static Request startCancellationTimed(final TransactionManager manager, final String requestId, final Locale locale, final Boolean process, final Long requestCode, final CallerCallback callerCallback) {
		// Full form; requestCode is a boxed Long and may be null.
		return CancellationTransaction.Caller.call(manager, requestId, locale, process, requestCode, callerCallback);
	}

	public static Request startCancellationIn(final TransactionManager txm, final String requestId, final Locale locale, final CallerCallback callback) {
		// Adds a locale to the request-id form.
		return CancellationTransaction.Caller.call(txm, requestId, locale, callback);
	}

	static {
		CancellationTransaction.Caller caller = CancellationTransaction.Caller;
	}
}
