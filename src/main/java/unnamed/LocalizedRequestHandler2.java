/*
 * Carries a Locale and handles request-options callbacks. The two-argument form goes to
 * RequestHandlers.onRequestOptions with this handler, and the three-argument form passes the
 * stored locale, the request and both option objects to GetTransaction.Caller.a.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.transaction.GetTransaction;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionRequestOptions;

import java.util.Locale;

public final class LocalizedRequestHandler2 implements RequestHandlerOnTransactionRequestOptions {
    /**
     * Fixed at construction, so every three-argument callback on this handler uses the same
     * locale.
     */
    public final Locale locale;

    public LocalizedRequestHandler2(Locale locale) {
        this.locale = locale;
    }

    @Override
    public void onRequestOptions(Request request, RequestOptions requestoptions) {
        RequestHandlers.onRequestOptions(this, request, requestoptions);
    }

    @Override
    public final void onRequestOptions(Request request, RequestOptions requestoptions, TransactionRequestOptions transactionrequestoptions) {
        GetTransaction.Caller.a(this.locale, request, requestoptions, transactionrequestoptions);
    }
}
