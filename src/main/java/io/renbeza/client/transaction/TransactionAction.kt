package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread

/**
 * An action that the transaction manager carries out; each implementation handles its own
 * success and failure (the base actions SignalingAction, SuspendAction and the list actions do).
 */
interface TransactionAction<T> : Action<T> {

    /**
     * Called on a request failure.
     */
    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure)

    /**
     * Called on a request success.
     */
    @HandledThread
    override fun onSuccess(request: Request, result: T)

}
