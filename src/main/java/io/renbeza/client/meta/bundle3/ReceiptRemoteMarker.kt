/*
 * Sets receipt to Tier.REMOTE; the cast throws ClassCastException for any other options class.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.Tier
import io.renbeza.client.meta.dispatch.RequestOptionsImpl

internal object ReceiptRemoteMarker : (RequestOptionsImpl) -> Unit {
    override fun invoke(options: RequestOptionsImpl) {
        (options as DefaultTransactionRequestOptions).receipt = Tier.REMOTE
    }
}
