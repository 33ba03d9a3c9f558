package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/**
 * Defines a callback for passing manager requests to the client.
 *
 * @see [Request]
 * @see [Action]
 * @see [Manager]
 */
fun interface RequestHandlerOnRequest : CallbackMethod {

    /**
     * Invoked with the [request] to hand to the client.
     *
     * @see [Request]
     * @see [Action]
     * @see [Manager]
     */
    @HandledThread
    fun onRequest(request: Request)

}
