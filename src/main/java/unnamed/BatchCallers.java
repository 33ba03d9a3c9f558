/*
 * Static entry points that forward to GetBatches.Caller.call, with or without a boxed request
 * code. Each returns that call's boolean unchanged.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.transaction.GetBatches;
import io.renbeza.client.transaction.TransactionManager;

public abstract class BatchCallers {
    public static boolean startGetBatches(TransactionManager tm, CallerCallback callback) {
        return GetBatches.Caller.call(tm, callback);
    }

    public static boolean startGetBatchesFrom(TransactionManager tm, Long requestCode, CallerCallback callback) {
        return GetBatches.Caller.call(tm, requestCode, callback);
    }

    static {
        GetBatches.Caller caller = GetBatches.Caller;
    }
}
