/*
 * Same effect as ReceiptLocalMarker: casts to DefaultTransactionRequestOptions and sets receipt to
 * Tier.LOCAL.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.Tier
import io.renbeza.client.meta.dispatch.RequestOptionsImpl

internal object ReceiptLocalSetter : (RequestOptionsImpl) -> Unit {
    override fun invoke(options: RequestOptionsImpl) {
        (options as DefaultTransactionRequestOptions).receipt = Tier.LOCAL
    }
}
