/*
 * Sets receipt to Tier.LOCAL; options that are not DefaultTransactionRequestOptions make the cast
 * throw.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.Tier
import io.renbeza.client.meta.dispatch.RequestOptionsImpl

internal object ReceiptLocalMarker : (RequestOptionsImpl) -> Unit {
    override fun invoke(options: RequestOptionsImpl) {
        (options as DefaultTransactionRequestOptions).receipt = Tier.LOCAL
    }
}
