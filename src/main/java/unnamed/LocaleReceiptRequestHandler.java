/*
 * Request-options handler holding a Locale. The two-argument callback is sent on to
 * TransactionRequestOptionsHandlers, while the three-argument callback passes the stored locale,
 * the request and both option objects to GetReceipt.Caller.a.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.transaction.GetReceipt;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionRequestOptions;

import java.util.Locale;

public final class LocaleReceiptRequestHandler implements RequestHandlerOnTransactionRequestOptions {
    
    /**
     * Fixed at construction and handed unchanged to every three-argument callback.
     */
    public final Locale locale;
    
    /**
     * The locale is stored without checks, so null is accepted.
     */
    public LocaleReceiptRequestHandler(Locale locale) {
        this.locale = locale;
    }
    
    @Override
    public void onRequestOptions(Request request, RequestOptions requestOptions) {
        TransactionRequestOptionsHandlers.onRequestOptions(this, request, requestOptions);
    }
    
    @Override
    final public void onRequestOptions(Request request, RequestOptions requestOptions, TransactionRequestOptions transactionRequestOptions) {
        GetReceipt.Caller.a(locale, request, requestOptions, transactionRequestOptions);
    }
    
}
