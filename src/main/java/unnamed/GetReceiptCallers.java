package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.transaction.GetReceipt;
import io.renbeza.client.transaction.TransactionManager;

import java.util.Locale;

/**
 * Static entry points for the receipt caller; each returns the caller's boolean result.
 */
public abstract class GetReceiptCallers {
	public static boolean getReceiptLocalized(final TransactionManager manager, final String requestId, final Locale locale, final CallerCallback callerCallback) {
		// Adds a locale to the request-id form.
		return GetReceipt.Caller.call(manager, requestId, locale, callerCallback);
	}

	public static boolean getReceipt(final TransactionManager tm, final String requestId, final CallerCallback callback) {
		// Shortest form: only a request id, no locale or requestCode.
		return GetReceipt.Caller.call(tm, requestId, callback);
	}

	public static boolean getReceiptLimited(final TransactionManager manager, final String requestId, final Locale locale, final Long requestCode, final CallerCallback callerCallback) {
		// The request code is a boxed Long; null is passed through as is.
		return GetReceipt.Caller.call(manager, requestId, locale, requestCode, callerCallback);
	}

	static {
		GetReceipt.Caller caller = GetReceipt.Caller;
	}
}
