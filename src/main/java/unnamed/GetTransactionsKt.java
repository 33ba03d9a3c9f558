/*
 * Forwards transaction queries for a TransactionManager to GetTransactions.Caller.call, with one
 * overload per set of arguments. Each step up adds a batch number, then a tier, then an entity and
 * finally a request code, and every call method returns the caller's boolean unchanged. The three
 * getters ignore the GetTransactions passed in and return null.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Entity;
import io.renbeza.client.Tier;
import io.renbeza.client.transaction.GetTransactions;
import io.renbeza.client.transaction.TransactionManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class GetTransactionsKt {
    
    static {
        GetTransactions.Caller caller = GetTransactions.Caller;
    }
    
    // Callers must handle null here, since none of the three getters reads anything from $this.
    public static String getTransactionsKey(GetTransactions $this) {
        return null;
    }
    
    public static Entity getTransactionsEntity(GetTransactions $this) {
        return null;
    }
    
    public static Tier getTransactionsTier(GetTransactions $this) {
        return null;
    }
    
    public static boolean callTransactions(TransactionManager $this, CallerCallback callback) {
        // The plainest overload picks the Caller.call variant with only the manager and the
        // callback.
        return GetTransactions.Caller.call($this, callback);
    }
    
    public static boolean callTransactionsById(TransactionManager $this, String batchNumber, CallerCallback callback) {
        return GetTransactions.Caller.call($this, batchNumber, callback);
    }
    
    public static boolean callTransactionsByTier(TransactionManager transactionManager, String batchNumber, Tier tier, CallerCallback callback) {
        return GetTransactions.Caller.call(transactionManager, batchNumber, tier, callback);
    }
    
    public static boolean callTransactionsByEntity(TransactionManager transactionManager, String batchNumber, Tier tier, Entity entity, CallerCallback callback) {
        // Tier and entity go through in the order given; no value is checked or replaced here.
        return GetTransactions.Caller.call(transactionManager, batchNumber, tier, entity, callback);
    }
    
    // A null requestCode is passed through as is.
    public static boolean callTransactionsByEntityAndTime(TransactionManager transactionManager, String batchNumber, Tier tier, Entity entity, Long requestCode, CallerCallback callback) {
        return GetTransactions.Caller.call(transactionManager, batchNumber, tier, entity, requestCode, callback);
    }
    
    public static void noOp() {
    }
    
}
