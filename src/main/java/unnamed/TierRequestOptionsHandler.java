/*
 * A request-options handler bound to one Tier. The two-argument overload defers to
 * RequestHandlers.onRequestOptions with this handler. The three-argument overload passes the tier
 * first, then the request and both option objects, to ProcessPendingTransaction.Caller.a.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.Tier;
import io.renbeza.client.transaction.ProcessPendingTransaction;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionRequestOptions;

public final class TierRequestOptionsHandler implements RequestHandlerOnTransactionRequestOptions {

    /**
     * Set once in the constructor and read on each three-argument call; null is not rejected.
     */
    public final Tier tier;

    public TierRequestOptionsHandler(Tier tier) {
        this.tier = tier;
    }

    @Override
    public void onRequestOptions(Request request, RequestOptions requestOptions) {
        RequestHandlers.onRequestOptions(this, request, requestOptions);
    }

    @Override
    public final void onRequestOptions(Request request, RequestOptions requestOptions, TransactionRequestOptions transactionRequestOptions) {
        ProcessPendingTransaction.Caller.a(tier, request, requestOptions, transactionRequestOptions);
    }
    
}
