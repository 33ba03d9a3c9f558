/*
 * Narrows Action to configuration operations with a non-null result type R, marking both callbacks
 * with HandledThread.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread

/**
 * Performs configuration operations.
 *
 */
interface ConfigAction<R : Any> : Action<R> {

    @HandledThread
    override fun onSuccess(request: Request, result: R)

    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure)

}
