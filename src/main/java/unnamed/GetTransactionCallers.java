/*
 * Static entry points into GetTransaction.Caller.call taking a transaction manager, a request id
 * string and a callback, so callers pick the argument count they need without naming the caller
 * type.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.transaction.GetTransaction;
import io.renbeza.client.transaction.TransactionManager;

import java.util.Locale;

/**
 * Forwards each overload to GetTransaction.Caller and passes back its boolean.
 */
public abstract class GetTransactionCallers {
    static {
        // Reading this static field initialises GetTransaction when this class is initialised; the
        // local itself is never used.
        GetTransaction.Caller caller = GetTransaction.Caller;
    }

    public static boolean callTransaction(TransactionManager transactionManager, String requestId, CallerCallback callerCallback) {
        return GetTransaction.Caller.call(transactionManager, requestId, callerCallback);
    }

    /**
     * Overloads add optional locale and then request code, in that order.
     */
    public static boolean callTransactionWithLocale(TransactionManager transactionManager, String requestId, Locale locale, CallerCallback callerCallback) {
        return GetTransaction.Caller.call(transactionManager, requestId, locale, callerCallback);
    }

    public static boolean callTransactionWithLocaleLimit(TransactionManager transactionManager, String requestId, Locale locale, Long requestCode, CallerCallback callerCallback) {
        // The locale and the boxed request code are forwarded without any null check of their own.
        return GetTransaction.Caller.call(transactionManager, requestId, locale, requestCode, callerCallback);
    }
}
