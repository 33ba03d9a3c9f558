/*
 * A request-options handler that carries a fixed Locale. The two-argument onRequestOptions
 * forwards to RequestHandlers.onRequestOptions with this handler. The three-argument form passes
 * the stored locale, the request and both option objects to TransactionActionsSuspendKt.a.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionActionsSuspendKt;
import io.renbeza.client.transaction.TransactionRequestOptions;

import java.util.Locale;

public final class LocaleRequestHandler implements io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions {
	public final Locale locale;

	@Override
	public void onRequestOptions(io.renbeza.client.Request request, io.renbeza.client.RequestOptions options) {
		RequestHandlers.onRequestOptions(this, request, options);
	}

	public LocaleRequestHandler(Locale locale) {
		this.locale = locale;
	}

	@Override
	public final void onRequestOptions(Request request, RequestOptions options, TransactionRequestOptions optionsIn) {
		TransactionActionsSuspendKt.a(
				this.locale, request, options, optionsIn
		);
	}
}
