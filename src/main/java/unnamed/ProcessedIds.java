/*
 * Returns the transaction request id only when processed is cancellable, and null otherwise.
 */
package unnamed;

import io.renbeza.client.Processed;

public abstract class ProcessedIds {

    public static String getCancellableId(Processed processed) {
        return processed.getCancellable() ? processed.getTransactionRequestId() : null;
    }

}
