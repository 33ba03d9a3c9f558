/*
 * Works like the locale-only handler but also wraps another
 * RequestHandlerOnTransactionRequestOptions. The three-argument callback passes the inner handler
 * and the locale to TransactionActionsSuspendKt.a. The two-argument callback routes through
 * RequestHandlers.onRequestOptions with this instance.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionActionsSuspendKt;
import io.renbeza.client.transaction.TransactionRequestOptions;

import java.util.Locale;

public final class LocalizedRequestHandler implements io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions {
	public final Locale locale;
	public final io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions handler;

	@Override
	public void onRequestOptions(io.renbeza.client.Request request, io.renbeza.client.RequestOptions options) {
		RequestHandlers.onRequestOptions(this, request, options);
	}

	/**
	 * Takes the handler first and then the locale, the reverse of the field declarations. Neither
	 * argument is null-checked.
	 */
	public LocalizedRequestHandler(RequestHandlerOnTransactionRequestOptions requestHandler, Locale locale) {
		this.handler = requestHandler;
		this.locale = locale;
	}

	@Override
	public final void onRequestOptions(Request request, RequestOptions options, TransactionRequestOptions optionsIn) {
		TransactionActionsSuspendKt.a(
				this.handler, this.locale, request, options, optionsIn
		);
	}
}
