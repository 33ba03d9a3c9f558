package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Entity;
import io.renbeza.client.Tier;
import io.renbeza.client.transaction.GetTransactions;
import io.renbeza.client.transaction.TransactionManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class GetTransactionsKt {
    
    static {
        // Reading the Caller field here forces GetTransactions to be initialized when this class
        // loads.
        GetTransactions.Caller caller = GetTransactions.Caller;
    }
    
    // Always returns null. Callers must not expect a key from this method.
    public static String getTransactionsKey(GetTransactions $this) {
        return null;
    }
    
    public static Entity getTransactionsEntity(GetTransactions $this) {
        return null;
    }
    
    public static Tier getTransactionsTier(GetTransactions $this) {
        return null;
    }
    
    // Returns the boolean result of Caller.call unchanged.
    public static boolean callTransactions(TransactionManager $this, CallerCallback callback) {
        return GetTransactions.Caller.call($this, callback);
    }
    
    public static boolean callTransactionsById(TransactionManager $this, String transactionId, CallerCallback callback) {
        return GetTransactions.Caller.call($this, transactionId, callback);
    }
    
    public static boolean callTransactionsByTier(TransactionManager transactionManager, String transactionId, Tier tier, CallerCallback callback) {
        return GetTransactions.Caller.call(transactionManager, transactionId, tier, callback);
    }
    
    public static boolean callTransactionsByEntity(TransactionManager transactionManager, String transactionId, Tier tier, Entity entity, CallerCallback callback) {
        return GetTransactions.Caller.call(transactionManager, transactionId, tier, entity, callback);
    }
    
    // A null timeFrom is passed through as is.
    public static boolean callTransactionsByEntityAndTime(TransactionManager transactionManager, String transactionId, Tier tier, Entity entity, Long timeFrom, CallerCallback callback) {
        return GetTransactions.Caller.call(transactionManager, transactionId, tier, entity, timeFrom, callback);
    }
    
    public static void noOp() {
    }
    
}
