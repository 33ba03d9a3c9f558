/*
 * Wraps TransactionManager.cancellable with shorter overloads that fill missing arguments with
 * fixed defaults: report false, the current time and flag true. It also forwards transaction
 * actions to TransactionManager.Caller.call.
 */
package unnamed;

import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.TransactionAction;
import io.renbeza.client.transaction.TransactionManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class TransactionManagerCalls {
    
    static {
        TransactionManager.Caller caller = TransactionManager.Caller;
    }
    
    public static String cancelTransaction(TransactionManager $this, Transaction transaction) {
        return ($this.cancellable(transaction, false));
    }
    
    public static String cancelTransactionWithFlag(TransactionManager $this, Transaction transaction, boolean report) {
        // The time is read when this call runs, in milliseconds since the epoch.
        return ($this.cancellable(transaction, report, System.currentTimeMillis()));
    }
    
    public static String cancelTransactionWithTime(TransactionManager $this, Transaction transaction, boolean report, long time) {
        return ($this.cancellable(transaction, report, time, true));
    }
    
    public static boolean callTransactionAction(TransactionManager $this, TransactionAction action, Long requestId) {
        // The boolean result comes back unchanged.
        return (TransactionManager.Caller.call($this, action, requestId));
    }
    
    // Fills in default arguments for the bits set in mask.
    public static String cancelTransactionWithDefaults(TransactionManager $this, Transaction transaction, boolean report, long time, boolean flag, int mask, Object marker) {
        // A non-null marker is refused, so callers must pass null.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancellable");
        }
        // Each set bit replaces one argument (2 for report, 4 for time, 8 for flag), so mask 6
        // sends false, the current time and the caller's own flag.
        return ($this.cancellable(transaction, (mask & 2) != 0 ? false : report, (mask & 4) != 0 ? System.currentTimeMillis() : time,
                (mask & 8) != 0 ? true : flag));
    }
    
}
