package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/**
 * Handles the request abort lifecycle.
 *
 * @see [Request]
 * @see [Action]
 */
fun interface RequestHandlerOnAbort : CallbackMethod {

    /**
     * An abortion has been attempted for [request].
     *
     * @param request The request being aborted.
     * @param aborted Whether abortion was successful.
     * @param failure  The optional abortion failure.
     */
    @HandledThread
    fun onAbort(
        request: Request,
        aborted: Boolean,
        failure: Failure?
    )

}
