/*
 * Thin overloads over ProcessPendingTransaction.Caller.call. Each adds one argument in turn: a
 * request id, then a tier, then a request code. Each returns call's boolean unchanged. describe
 * ignores its argument and returns null.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Tier;
import io.renbeza.client.transaction.ProcessPendingTransaction;
import io.renbeza.client.transaction.TransactionManager;

public abstract class PendingTransactionCalls {

    public static String describe(ProcessPendingTransaction pending) {
        return null;
    }

    /**
     * Passes the manager and callback straight through, without supplying any request id.
     */
    public static boolean callPending(TransactionManager manager, CallerCallback callback) {
        return ProcessPendingTransaction.Caller.call(manager, callback);
    }

    public static boolean callPendingWithId(TransactionManager manager, String requestId, CallerCallback callback) {
        return ProcessPendingTransaction.Caller.call(manager, requestId, callback);
    }

    public static boolean callPendingWithTier(TransactionManager manager, String requestId, Tier tier, CallerCallback callback) {
        return ProcessPendingTransaction.Caller.call(manager, requestId, tier, callback);
    }

    /**
     * The requestCode is a boxed Long, so callers may pass null.
     */
    public static boolean callPendingWithTimeout(TransactionManager manager, String requestId, Tier tier, Long requestCode, CallerCallback callback) {
        // The five-argument overload is chosen at compile time, so a null requestCode still
        // reaches it.
        return ProcessPendingTransaction.Caller.call(manager, requestId, tier, requestCode, callback);
    }

}
