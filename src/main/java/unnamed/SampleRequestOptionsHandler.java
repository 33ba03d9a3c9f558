/*
 * A request-options handler with two overloads. The two-argument one defers to
 * RequestHandlers.onRequestOptions with this handler. The three-argument one passes the request,
 * the options and the transaction options to ProcessTransactionCallSuspendSamples.b.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.samples.ProcessTransactionCallSuspendSamples;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionRequestOptions;

public final class SampleRequestOptionsHandler implements RequestHandlerOnTransactionRequestOptions {

    @Override
    public void onRequestOptions(Request request, RequestOptions requestOptions) {
        RequestHandlers.onRequestOptions(this, request, requestOptions);
    }

    @Override
    public final void onRequestOptions(Request request, RequestOptions requestOptions, TransactionRequestOptions transactionRequestOptions) {
        // The handler has no fields, so its instances are interchangeable.
        ProcessTransactionCallSuspendSamples.b(request, requestOptions, transactionRequestOptions);
    }
    
}
