/*
 * An exception subclass that reports client errors under the fixed source "Xamarin".
 */
package io.renbeza.client.meta.dispatch

class XamarinError(
    callbackId: Int?,
    message: String,
    detailedCode: Int? = null,
    cause: Throwable? = null
) : ClientException("Xamarin", callbackId, message, detailedCode, cause) {
}
