package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/**
 * Publishes request options to request instances.
 *
 * @see [Request]
 * @see [Action]
 * @see [Manager]
 */
fun interface RequestHandlerOnRequestOptions : CallbackMethod {

    /**
     * Request options are provided for the request.
     */
    @HandledThread
    fun onRequestOptions(request: Request, options: RequestOptions)

}
