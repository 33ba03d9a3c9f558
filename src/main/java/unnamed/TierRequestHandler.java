/*
 * A request-options handler that carries a fixed Tier. The two-argument onRequestOptions defers to
 * RequestHandlers.onRequestOptions with this handler. The three-argument form hands the tier, the
 * request and both option objects to TransactionActionsSuspendKt.a.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.Tier;
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions;
import io.renbeza.client.transaction.TransactionActionsSuspendKt;
import io.renbeza.client.transaction.TransactionRequestOptions;

public final class TierRequestHandler implements io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions {
	public final Tier tier;

	@Override
	public void onRequestOptions(io.renbeza.client.Request request, io.renbeza.client.RequestOptions options) {
		RequestHandlers.onRequestOptions(this, request, options);
	}

	public TierRequestHandler(Tier tier) {
		this.tier = tier;
	}

	@Override
	public final void onRequestOptions(Request request, RequestOptions options, TransactionRequestOptions optionsIn) {
		TransactionActionsSuspendKt.a(
				this.tier, request, options, optionsIn
		);
	}
}
