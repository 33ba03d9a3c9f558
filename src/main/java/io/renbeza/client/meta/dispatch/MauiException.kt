/*
 * ClientException tagged "Maui", which createException returns for Maui environments.
 */
package io.renbeza.client.meta.dispatch

class MauiException(callbackId: Int?, message: String, detailedCode: Int? = null, cause: Throwable? = null) : ClientException("Maui", callbackId, message, detailedCode, cause)
