/*
 * Receives an ActionException paired with an arbitrary scope object.
 */
package io.renbeza.client.meta.remote

interface ErrorHandler {
    fun onError(scope: Any, exception: ActionException)
}
