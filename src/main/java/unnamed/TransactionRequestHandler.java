/*
 * Handles transaction request options through two callbacks. The three-argument callback forwards
 * the request, options and decorator to ProcessTransactionCallSuspendSamples.a. The two-argument
 * callback delegates to RequestHandlers.onRequestOptions, passing this handler along.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.samples.ProcessTransactionCallSuspendSamples;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionRequestOptions;

public final class TransactionRequestHandler implements RequestHandlerOnTransactionRequestOptions {

    @Override
    public final void onRequestOptions(Request request, RequestOptions options, TransactionRequestOptions decorator) {
        ProcessTransactionCallSuspendSamples.a(request, options, decorator);
    }

    /**
     * The variant without a decorator goes through the shared RequestHandlers helper rather than
     * the samples call.
     */
    @Override
    public void onRequestOptions(Request request, RequestOptions options) {
        RequestHandlers.onRequestOptions(this, request, options);
    }
}
